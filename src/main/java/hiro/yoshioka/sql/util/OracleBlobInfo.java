/*
 * The constructor does all the work in one pass over the SQL text, and the getters return its
 * fixed results. The pass walks the text character by character, so a question mark inside a
 * single-quoted literal is not taken as a bind.
 */
package hiro.yoshioka.sql.util;

import hiro.yoshioka.ast.sql.util.BindInfo;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * OracleのINSERT/UPDATEでBLOBにファイルを書き込む為の書き換え情報。
 * <p>
 * ファイルを持つBLOBバインドの「?」をEMPTY_BLOB()に置き換え、RETURNING句で返るBLOBロケータへ
 * 後からファイルの中身を書き込めるよう、文全体をPL/SQLブロックで包む。<br>
 * 例: INSERT INTO T(ID,B) VALUES(?,?) は<br>
 * BEGIN INSERT INTO T(ID,B) VALUES(?,EMPTY_BLOB()) RETURNING B INTO ?; END;
 */
public class OracleBlobInfo {
	/**
	 * Only statements that start with INSERT or UPDATE, after optional whitespace, are rewritten.
	 * Any other statement keeps every placeholder.
	 */
	static final Pattern DML_PATTERN = Pattern.compile("^\\s*(INSERT|UPDATE)\\b", Pattern.CASE_INSENSITIVE);

	private final String fChangedSql;

	private final BindInfo[] fBlobedInfos;

	public OracleBlobInfo(IDBTable table, String sql, BindInfo[] binds) {
		List<BindInfo> blobed = new ArrayList<BindInfo>();
		List<String> columns = new ArrayList<String>();
		StringBuilder buf = new StringBuilder();
		boolean dml = DML_PATTERN.matcher(sql).find();
		boolean inLiteral = false;
		int bindIndex = 0;
		// bindIndex counts placeholders outside literals, so the n-th such ? pairs with binds[n].
		// A doubled quote inside a literal toggles twice and leaves the state unchanged.
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				inLiteral = !inLiteral;
			} else if (c == '?' && !inLiteral) {
				// Placeholders beyond the end of the binds array get null and are copied
				// unchanged.
				BindInfo bind = bindIndex < binds.length ? binds[bindIndex] : null;
				bindIndex++;
				// Only BLOB binds with a non-empty string value are replaced. All other
				// placeholders stay as ? in the text.
				if (dml && bind != null && bind.isBlob() && !StringUtil.isEmpty(bind.getStringValue())) {
					blobed.add(bind);
					columns.add(getColumnName(table, bind.getTarget()));
					buf.append("EMPTY_BLOB()");
					continue;
				}
			}
			buf.append(c);
		}
		fBlobedInfos = blobed.toArray(new BindInfo[blobed.size()]);
		// When nothing was replaced, the original text is kept exactly, including its spacing and
		// any trailing semicolon.
		if (fBlobedInfos.length == 0) {
			fChangedSql = sql;
			return;
		}
		String body = buf.toString().trim();
		// A trailing semicolon is dropped because the statement goes inside a block that ends it
		// with its own semicolon.
		if (body.endsWith(";")) {
			body = body.substring(0, body.length() - 1);
		}
		StringBuilder returning = new StringBuilder();
		StringBuilder into = new StringBuilder();
		// Builds two matching lists; for example, columns B and C give RETURNING B,C INTO ?,?.
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0) {
				returning.append(",");
				into.append(",");
			}
			returning.append(columns.get(i));
			into.append("?");
		}
		fChangedSql = String.format("BEGIN %s RETURNING %s INTO %s; END;", body, returning, into);
	}

	/**
	 * Looks the column up by the upper-cased target so the stored name is used. It falls back to
	 * the target text as given when the table or column is not found.
	 */
	private static String getColumnName(IDBTable table, String target) {
		if (table != null && target != null) {
			IDBResource column = table.getResource(target.toUpperCase());
			if (column != null) {
				return column.getName();
			}
		}
		return target;
	}

	/**
	 * ファイルを書き込むBLOBがあり、書き換えた文で実行する必要がある場合にtrue。
	 */
	public boolean isMarkSpecialBlobExecution() {
		return fBlobedInfos.length > 0;
	}

	public String getChangedSql() {
		return fChangedSql;
	}

	/**
	 * RETURNING句の順に並んだ、ファイルを書き込むBLOBのバインド。
	 */
	public BindInfo[] getBlobedInfos() {
		return fBlobedInfos;
	}
}
