/*
 * Single entry point that performs a given SQLOperationType for a Request and reports the outcome
 * as a boolean.
 */
package hiro.yoshioka.sql;

import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;

import java.sql.SQLException;

public interface ISQLOpetaionTarget {

	public abstract boolean doOperation(SQLOperationType type, Request request) throws SQLException;

}
