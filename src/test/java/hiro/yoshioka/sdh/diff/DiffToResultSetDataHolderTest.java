/*
 * Builds two ResultSetDataHolder2 objects with ID and NAME columns, diffs them with
 * DiffToResultSetDataHolder, and reads the marks back from each cell's pair, a
 * DifferenceStringData that holds the kind of difference and the opposite cell. Column indexes in
 * the holders count the row-number column as 0, so ID is 1 and NAME is 2.
 */
package hiro.yoshioka.sdh.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sdh.pair.DifferenceStringData;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;

import org.junit.Test;

/**
 * Two results are matched by key columns and the differing cells are marked.
 */
public class DiffToResultSetDataHolderTest {

	private static ResultSetDataHolder2 holder(String[][] rows) {
		ResultSetDataHolder2 rdh = new ResultSetDataHolder2(new String[] { "ID", "NAME" }, null, DatabaseType.UNKNOWN);
		for (String[] row : rows) {
			rdh.addRow(row);
		}
		return rdh;
	}

	/**
	 * A cell without a pair has no difference marked, and null is returned for it.
	 */
	private static DiffElementType kind(ResultSetDataHolder2 rdh, int row, int col) {
		Object pair = rdh.getStringRecordRow(row)[col].getPair();
		return pair == null ? null : ((DifferenceStringData) pair).fDifferenceKind;
	}

	@Test
	public void rowsMatchedByKeyColumn() {
		// Worked by ID: key 1 pairs "a" with "A" as an update, key 2 exists only on the left as a
		// deletion, key 4 exists only on the right as an insertion, and key 3 has NULL names on
		// both sides.
		ResultSetDataHolder2 left = holder(new String[][] { { "1", "a" }, { "2", "b" }, { "3", null } });
		ResultSetDataHolder2 right = holder(new String[][] { { "3", null }, { "1", "A" }, { "4", "d" } });
		DiffToResultSetDataHolder drh = new DiffToResultSetDataHolder();
		// key index 1 is ID: index 0 is the row-number column
		drh.diffConfigure(left, right, new int[] { 1 });
		drh.diff();

		assertEquals(1, drh.getSumUpdate());
		assertEquals(1, drh.getSumInsert());
		assertEquals(1, drh.getSumDelete());
		assertEquals("UPDATE[1] INSERT[1] DELETE[1]", drh.getDiffInfomation());
		assertEquals(DiffElementType.CHANGE, kind(left, 0, 2));
		// The pair of left row 0 points to right row 1, the row matched by key 1 even though it
		// sits at a different position.
		assertSame(right.getStringRecordRow(1)[2], ((DifferenceStringData) left.getStringRecordRow(0)[2].getPair()).fOpposite);
		assertNull(kind(left, 0, 1));
		// A deleted row is marked on its key cell as well.
		assertEquals(DiffElementType.DELETION, kind(left, 1, 1));
		// equal NULL values are no difference
		assertNull(kind(left, 2, 2));
		assertEquals(DiffElementType.ADDITION, kind(right, 2, 2));
		assertSame(left, drh.getLeftTarget());
	}

	@Test
	public void rowPositionAsKeyAndCaseInsensitive() {
		ResultSetDataHolder2 left = holder(new String[][] { { "1", "a" }, { "2", "b" } });
		ResultSetDataHolder2 right = holder(new String[][] { { "1", "A" } });
		DiffToResultSetDataHolder drh = new DiffToResultSetDataHolder();
		// new int[1] holds the single key index 0, the row-number column, so rows are matched by
		// position: left row 1 "a" meets right "A", and left row 2 has no partner.
		drh.diffConfigure(left, right, new int[1]);
		drh.setCase_insensitive(true);
		drh.diff();
		// Ignoring case, "a" equals "A", so only the unmatched second left row is counted, as a
		// deletion.
		assertEquals("UPDATE[0] INSERT[0] DELETE[1]", drh.getDiffInfomation());

		// a second diff starts from clean marks
		drh.setCase_insensitive(false);
		// Run again with case sensitivity, the counts start over instead of adding to the first
		// run, giving UPDATE 1 and DELETE 1.
		drh.diff();
		assertEquals("UPDATE[1] INSERT[0] DELETE[1]", drh.getDiffInfomation());
		assertEquals(DiffElementType.CHANGE, kind(right, 0, 2));
	}
}
