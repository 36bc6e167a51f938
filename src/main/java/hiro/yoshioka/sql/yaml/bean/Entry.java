/*
 * Top-level YAML test definition whose public fields the YAML mapping fills. The getters stand in
 * for missing parts: getSetup creates and stores a Setup when it is null, and getCases returns an
 * empty array. dump turns the whole object back into YAML through YamlParser.
 */
package hiro.yoshioka.sql.yaml.bean;

import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.yaml.dom.YamlParser;

/**
 * YAMLテストの定義(YAMLファイルの最上位)。
 */
public class Entry {

	/** プロジェクトの題名(ファイル名にも使う) */
	public String title;

	public TestPatternType testPattern;

	/** 実行の時機(ExecuteTimingTypeの表示名) */
	public String execute_timing;

	/** 全ケースの制限時間(ミリ秒) */
	public long totalTimeLimit;

	public Setup setup = new Setup();

	public Case[] cases = new Case[0];

	/**
	 * 実行の準備
	 */
	public static class Setup {
		/** 使う接続の表示名 */
		public String use_con_disp;

		public String getUse_con_disp() {
			return StringUtil.nvl(use_con_disp);
		}

		public void setUse_con_disp(String use_con_disp) {
			this.use_con_disp = use_con_disp;
		}
	}

	public boolean hasProjectTitle() {
		return !StringUtil.isEmpty(title);
	}

	public ExecuteTimingType getExecuteTimingType() {
		// A null or unknown timing text falls back to the first constant through parse.
		return ExecuteTimingType.parse(execute_timing);
	}

	public Setup getSetup() {
		if (setup == null) {
			setup = new Setup();
		}
		return setup;
	}

	public Case[] getCases() {
		// A null field gives a new empty array each call; the field itself stays null.
		return cases == null ? new Case[0] : cases;
	}

	/**
	 * @return この定義のYAML文字列
	 */
	public String dump() {
		return YamlParser.dump(this);
	}
}
