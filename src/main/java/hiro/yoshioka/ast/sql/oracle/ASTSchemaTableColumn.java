package hiro.yoshioka.ast.sql.oracle;

import hiro.yoshioka.ast.sql.ISchemaTableColumn;

/**
 * A column reference [[schema.]table.]column, or the bind marker "?". A lone qualifier ("E.X",
 * a table name or alias) is held as the schema part; a reference typed up to a dot ("EMP.") has
 * an empty column.
 */
public class ASTSchemaTableColumn extends SimpleNode implements ISchemaTableColumn {
	/**
	 * The parts start empty rather than null, so the getters and infomation() can use them without
	 * checks.
	 */
	public String fSchemaString = "";
	public String fTableString = "";
	public String fColumnString = "";
	public boolean fContainDot = false;

	public ASTSchemaTableColumn(int id) {
		super(id);
	}

	public ASTSchemaTableColumn(WolfSQLParser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. */
	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

	public boolean isQuestion() {
		// The bind marker is a single QUESTIONMARK token. A node with no last token is never a
		// marker.
		return getLastToken() != null && getLastToken().getKind() == WolfSQLParserConstants.QUESTIONMARK;
	}

	public boolean containOnlyColumnString() {
		// This is true only when no dot was seen, as for a bare name like ENAME.
		return !fContainDot;
	}

	public String getUpperTable() {
		// The upper-casing uses the default locale.
		return fTableString.toUpperCase();
	}

	public String getTableString() {
		return fTableString;
	}

	public String getUpperSchema() {
		return fSchemaString.toUpperCase();
	}

	public String getSchemaString() {
		return fSchemaString;
	}

	public String getUpperColumn() {
		return fColumnString.toUpperCase();
	}

	public String getColumnString() {
		return fColumnString;
	}

	public boolean containDot() {
		return fContainDot;
	}

	/**
	 * e.g. "SCOTT.EMP.ENAME", empty parts left out.
	 */
	public String infomation() {
		StringBuilder buf = new StringBuilder();
		if (fSchemaString.length() > 0) {
			buf.append(getUpperSchema()).append('.');
		}
		if (fTableString.length() > 0) {
			buf.append(getUpperTable()).append('.');
		}
		// A schema of "scott", no table and a column of "ename" give "SCOTT.ENAME". A reference
		// typed up to a dot gives "EMP.".
		return buf.append(getUpperColumn()).toString();
	}
}
