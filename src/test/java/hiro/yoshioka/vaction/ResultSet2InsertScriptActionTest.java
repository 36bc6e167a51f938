/*
 * Builds an EMP result holder with an INTEGER ID and a VARCHAR NAME column, turns row 0 into an
 * insert statement, and checks the script text toScript makes from it, or null for an empty row.
 */
package hiro.yoshioka.vaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sdh.ResultSetMetaCopy;
import hiro.yoshioka.sdh.ResultSetMetaCopy.MetaInfo;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;

import java.sql.Types;
import java.util.Arrays;

import org.junit.Test;

/**
 * 結果の行から作る INSERT 文のリテラル(数値はそのまま、文字は '' で囲み ' を重ねる、NULL、空行は出さない)。
 */
public class ResultSet2InsertScriptActionTest {

	/**
	 * Name and label are set alike; the expected script leaves the INTEGER value 7 bare and quotes
	 * the VARCHAR one.
	 */
	static MetaInfo column(String name, int type) {
		MetaInfo info = new MetaInfo();
		info.columnName = name;
		info.columnLabel = name;
		info.columnType = type;
		return info;
	}

	ResultSetDataHolder2 holder() {
		ResultSetDataHolder2 rdh = new ResultSetDataHolder2(new String[] { "ID", "NAME" },
				new ResultSetMetaCopy(Arrays.asList(column("ID", Types.INTEGER), column("NAME", Types.VARCHAR))),
				DatabaseType.UNKNOWN);
		rdh.setTableNameE("EMP");
		return rdh;
	}

	@Test
	public void rowsBecomeLiteralInserts() {
		ResultSetDataHolder2 rdh = holder();
		rdh.addRow(new String[] { "7", "O'Neil" });

		String script = ResultSet2InsertScriptAction.toScript(rdh.generateInsertPreparedStatement(0, null, null));

		assertEquals("INSERT INTO EMP (ID,NAME) VALUES (7,'O''Neil')", script);
	}

	@Test
	public void emptyInputRowIsSkipped() {
		ResultSetDataHolder2 rdh = holder();
		// The cast picks the StringRecordData[] overload; a bare null would match both array
		// overloads and not compile.
		rdh.addRow((hiro.yoshioka.sdh.StringRecordData[]) null);

		assertNull(ResultSet2InsertScriptAction.toScript(rdh.generateInsertPreparedStatement(0, null, null)));
	}
}
