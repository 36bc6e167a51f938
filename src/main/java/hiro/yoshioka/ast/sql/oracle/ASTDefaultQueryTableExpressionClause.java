/*
 * Abstract query-table node that holds schema, table name, alias and a shadow flag in public
 * fields, which other code sets after construction. All three strings start empty rather than
 * null. The getters hand back the raw or upper-cased values, and infomation() joins them into one
 * summary line.
 */
package hiro.yoshioka.ast.sql.oracle;

import hiro.yoshioka.ast.sql.AbsSQLParser;
import hiro.yoshioka.ast.sql.IQueryTableExpression;

abstract public class ASTDefaultQueryTableExpressionClause extends
		SimpleNode implements IQueryTableExpression {
	public String fSchemaString = "";
	public String fAliasString = "";
	public String fTableNameString = "";
	public boolean fShadowTable = false;

	public ASTDefaultQueryTableExpressionClause(int id) {
		super(id);
	}

	public ASTDefaultQueryTableExpressionClause(AbsSQLParser p, int id) {
		super(p, id);
	}

	public String getUpperTable() {
		return fTableNameString.toUpperCase();
	}

	public String getUpperSchema() {
		return fSchemaString.toUpperCase();
	}

	public String getSchemaString() {
		return fSchemaString;
	}

	public String getTableNameString() {
		return fTableNameString;
	}

	/**
	 * Omits the schema prefix and alias part when they are empty; the alias keeps its case. For
	 * example, schema "hr", table "emp", shadow true and alias "e" give "HR.EMP[S] AS e".
	 */
	public String infomation() {
		StringBuffer buf = new StringBuffer();
		if (fSchemaString.length() > 0) {
			buf.append(getUpperSchema()).append(".");
		}
		buf.append(getUpperTable());
		if (fShadowTable) {
			buf.append("[S]");
		}
		if (fAliasString.length() > 0) {
			buf.append(" AS ").append(fAliasString);
		}
		return buf.toString();
	}
}
