/*
 * Gives the completion proposal text for an expression column, which is simply the column's name.
 */
package hiro.yoshioka.ast.sql.util;

import hiro.yoshioka.sql.resource.DBExprColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ASTExprUtil {

    protected static Log fLogger = LogFactory.getLog(ASTExprUtil.class);

    public static String getProposalString(DBExprColumn exprColumn) {
        return exprColumn.getName();
    }
}
