/*
 * Supplies column values picked from the lines of an external text file, either in counter order
 * or at random. Each setter marks the loaded lists stale through reseted, and formatedString
 * reloads the file through reset on its next call. With splitting on, each non-blank line is cut
 * at its first space into parallel myojiList and nameList entries, and a value joins one entry
 * from each list; otherwise whole lines go into myojiList alone. getPreviewText repeats the
 * parsing on local lists to show twenty sample values without touching the loaded state.
 */
package hiro.yoshioka.generator;

import hiro.yoshioka.generator.bean.GeneratorBean;
import hiro.yoshioka.generator.bean.GroupGeneratorBean;
import hiro.yoshioka.util.FileUtil;
import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.wolfdbmanager.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * 外部テキストファイル<br>
 * 満遍なく必ず一回は対象を選択するモード <br>
 * 完全ランダムモード<br>
 * をサポートする。
 * 
 */
public class TextFormatter extends MyFormatter {
	/** TITLE */
	final static String EXTRA_MES = Messages
			.getString("TextFormatter.ExtraFormatTitle"); //$NON-NLS-1$

	/** スペースを含むリストをSplitするか */
	private boolean splitted;
	/** 順番に選択するモードか */
	private boolean sequencial;
	/** ファイルPath */
	private String filePath;

	/** 名字Listの再読み込みが必要か */
	private boolean reseted;

	/**
	 * When splitted is true this list runs parallel to nameList: index i of both comes from the
	 * same line.
	 */
	private ArrayList<String> myojiList = new ArrayList<String>();
	private ArrayList<String> nameList = new ArrayList<String>();

	private Random random;

	/**
	 * 空のコンストラクタ
	 */
	public TextFormatter() {
		super();
		reseted = true;
		random = new Random();

	}

	/**
	 * コンストラクタ
	 * 
	 * @param generator
	 *            GeneratorBean
	 */
	public TextFormatter(GeneratorBean generator) {
		super(generator, null);
		// Starts stale so that the first formatedString call loads the file.
		reseted = true;
		random = new Random();
	}

	/**
	 * スペースでSplitするか
	 * 
	 * @return スペースでSplitするか
	 */
	public boolean isSplitted() {
		return splitted;
	}

	/**
	 * スペースで区切られたファイルとして読むか
	 * 
	 * @param splitted
	 *            スペースで区切られたファイルとして読むか
	 */
	public void setSplitted(boolean splitted) {
		this.splitted = splitted;
		reseted = true;
	}

	/**
	 * 順番に選択するモードか
	 * 
	 * @return 順番に選択するモードか
	 */
	public boolean isSequencial() {
		return sequencial;
	}

	/**
	 * 順番に選択するモードかの設定
	 * 
	 * @param sequencial
	 *            順番に選択するモードか
	 */
	public void setSequencial(boolean sequencial) {
		this.sequencial = sequencial;
		reseted = true;
	}

	/**
	 * 読み込み対象ファイルPath
	 * 
	 * @return 読み込み対象ファイルPath
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * 読み込み対象ファイルPath
	 * 
	 * @param filePath
	 *            読み込み対象ファイルPath
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
		reseted = true;
	}

	/**
	 * 拡張情報を取得する。
	 * 
	 * @return フォーマット文字列
	 */
	@Override
	public String getExtraFormat() {
		return String.format(EXTRA_MES, Boolean.toString(sequencial), Boolean
				.toString(splitted), filePath);
	}

	/**
	 * 名字Listの初期化
	 * 
	 * 
	 */
	private void reset() {
		// The lists are cleared first so that a reload never appends to entries from a previous
		// file or previous settings.
		reseted = false;
		myojiList.clear();
		nameList.clear();

		File f = new File(filePath);
		if (f.exists()) {
			String lines[] = FileUtil.getTexts(f);
			for (int i = 0; i < lines.length; i++) {
				if (StringUtil.isEmpty(lines[i].trim())) {
					continue;
				}

				if (splitted) {
					// Limit 2 splits only at the first space, so "a b c" gives "a" and "b c"; a
					// line with no space adds an empty second part.
					String sp[] = lines[i].split(" ", 2); //$NON-NLS-1$
					myojiList.add(sp[0]);
					if (sp.length <= 1) {
						nameList.add(""); //$NON-NLS-1$
					} else {
						nameList.add(sp[1]);
					}
				} else {
					myojiList.add(lines[i]);
				}
			}
		} else {
			String mes = Messages.getString("TextFormatter.FileNotFound") //$NON-NLS-1$
					+ f.getAbsolutePath() + "] AT [" //$NON-NLS-1$
					+ generator.getParent().getColumnName() + "]"; //$NON-NLS-1$
			// Shows an error dialog and leaves the lists empty, so later values are empty
			// strings.
			Application.openDialog("Error", mes, MessageDialog.ERROR); //$NON-NLS-1$
		}
	}

	/**
	 * ファイルの内容をチェックするための文字列を取得<br>
	 * 複数行で内容を確認できるようにテストする。
	 * 
	 * @return プレビュー文字列
	 */
	public String getPreviewText() {
		// These local lists shadow the fields, so a preview neither loads nor changes what
		// formatedString uses.
		ArrayList<String> myojiList = new ArrayList<String>();
		ArrayList<String> nameList = new ArrayList<String>();
		String lines[] = FileUtil.getTexts(new File(filePath));
		// Only the first ten lines are read, and blank lines among them still count toward the
		// ten.
		for (int i = 0; i < lines.length && i < 10; i++) {
			if (StringUtil.isEmpty(lines[i].trim())) {
				continue;
			}

			if (splitted) {
				String sp[] = lines[i].split(" ", 2); //$NON-NLS-1$
				myojiList.add(sp[0]);
				if (sp.length <= 1) {
					nameList.add(""); //$NON-NLS-1$
				} else {
					nameList.add(sp[1]);
				}
			} else {
				myojiList.add(lines[i]);
			}
		}
		if (myojiList.isEmpty()) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder buf = new StringBuilder();

		for (int i = 0, j = 0; i < 20; i++, j++) {
			if (j >= myojiList.size()) {
				j = 0;
			}

			if (sequencial) {
				if (splitted) {
					// With 3 entries, rows 0 to 2 pair first part 0 with second parts 0, 1 and 2,
					// rows 3 to 5 use first part 1, and the pattern wraps after 9 rows.
					int mIdx = (i / myojiList.size()) % myojiList.size();
					buf.append(myojiList.get(mIdx)).append(" ").append( //$NON-NLS-1$
							nameList.get(j));
				} else {
					buf.append(myojiList.get(j));
				}
			} else {
				// Random picks draw the first and second parts separately, so a pair need not come
				// from one line.
				int mi = random.nextInt(myojiList.size());
				if (splitted) {
					buf.append(myojiList.get(mi)).append(" ").append( //$NON-NLS-1$
							nameList.get(random.nextInt(nameList.size())));
				} else {
					buf.append(myojiList.get(mi));
				}
			}
			buf.append(StringUtil.LINE_SEPARATOR);
		}

		return buf.toString();
	}

	/**
	 * ファイルから読み込んだ文字列を取得する。
	 * 
	 * @param sumGeneratedGroupCount
	 *            生成された連番の総数
	 * @param numOfGroupInCounter
	 *            連番Groupでの番号
	 * @param totalCounter
	 *            カウンター
	 * @param today
	 *            日付
	 * @return ファイルから選択した文字列
	 */
	@Override
	public String formatedString(int sumGeneratedGroupCount,
			int numOfGroupInCounter, int totalCounter, Date today) {
		if (reseted) {
			reset();
		}
		// This check also covers a file that holds only blank lines.
		if (myojiList.isEmpty()) {
			return ""; //$NON-NLS-1$
		}

		StringBuilder buf = new StringBuilder();
		GroupGeneratorBean ggbean = generator.getParent();
		ggbean.getParent();
		int index = totalCounter % myojiList.size();
		if (sequencial) {
			if (splitted) {
				int mIdx = (totalCounter / myojiList.size())
						% myojiList.size();
				buf.append(myojiList.get(mIdx)).append(" ").append( //$NON-NLS-1$
						nameList.get(index));
			} else {
				buf.append(myojiList.get(index));
			}
		} else {
			int mi = random.nextInt(myojiList.size());
			if (splitted) {
				buf.append(myojiList.get(mi)).append(" ").append( //$NON-NLS-1$
						nameList.get(random.nextInt(nameList.size())));
			} else {
				buf.append(myojiList.get(mi));
			}
		}

		return buf.toString();
	}
}
