/*
 * One YAML test case: a title, the SQL text and its expectations. The getters return
 * StringUtil.nvl of the fields, not raw nulls. A new case starts with one default ResultExpect,
 * and clearResultExpect replaces it with an empty array.
 */
package hiro.yoshioka.sql.yaml.bean;

import hiro.yoshioka.util.StringUtil;

/**
 * YAMLテストの1ケース(YAMLの cases の要素)。新しいケースは検証なしの期待を1つ持つ。
 */
public class Case {

	public String title;

	public String sql_statement;

	public ResultExpect[] result_expects = { new ResultExpect() };

	public String getTitle() {
		return StringUtil.nvl(title);
	}

	public String getSqlStatement() {
		return StringUtil.nvl(sql_statement);
	}

	/**
	 * 期待を無くす(結果を検証しない)
	 */
	public void clearResultExpect() {
		result_expects = new ResultExpect[0];
	}
}
