/*
 * Supplies WolfSQLParser to the ParserUtil base for string and stream input, and runs the bind,
 * folding and formatting visitors over the parsed tree.
 */
package hiro.yoshioka.ast.sql.oracle.util;

import hiro.yoshioka.ast.sql.AbsSQLParser;
import hiro.yoshioka.ast.sql.AbsSimpleNode;
import hiro.yoshioka.ast.sql.oracle.SimpleNode;
import hiro.yoshioka.ast.sql.oracle.WolfSQLParser;
import hiro.yoshioka.ast.sql.util.ASTFormatingInfo;
import hiro.yoshioka.ast.sql.util.BindInfo;
import hiro.yoshioka.ast.sql.util.ParserUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringReader;

/**
 * WolfSQLParser(Oracle文法、既定)によるパーサ。DBRootなしで構文だけを解析する。
 */
public class WolfParserUtil extends ParserUtil {

	public WolfParserUtil(String sql) {
		super(sql);
	}

	public WolfParserUtil(File file) throws FileNotFoundException {
		super(file);
	}

	public AbsSQLParser createParser(StringReader reader) {
		return new WolfSQLParser(reader);
	}

	public AbsSQLParser createParser(FileInputStream is) {
		return new WolfSQLParser(is);
	}

	public BindInfo[] binds() {
		// Without a tree an empty array comes back, while getFoldingNodes returns null in the same
		// case.
		if (!fParser.nodeCreated()) {
			return BindInfo.EMPTY_ARRAYS;
		}
		// The visitor is given the statement's first table.
		BindCheckSQLNodeVisitor v = new BindCheckSQLNodeVisitor(getFirstTable());
		v.visit((SimpleNode) getRoot(), null);
		return (BindInfo[]) v.v.toArray(new BindInfo[v.v.size()]);
	}

	public AbsSimpleNode[] getFoldingNodes() {
		if (!fParser.nodeCreated()) {
			return null;
		}
		FoldingSQLNodeVisitor v = new FoldingSQLNodeVisitor();
		v.visit((SimpleNode) getRoot(), null);
		return (AbsSimpleNode[]) v.v.toArray(new AbsSimpleNode[v.v.size()]);
	}

	/**
	 * 解析に成功していれば解析木から整形し、失敗ならキーワードの前で改行するだけ
	 */
	public String getFormattedString(ASTFormatingInfo info) {
		if (!fParser.nodeCreated()) {
			// With no tree the SQL comes back unchanged.
			return fSQL_Statement;
		}
		if (!wasParseSuccess()) {
			return breakKeyWord(fSQL_Statement);
		}
		// CodeFormatingVisitor returns the text only from the outermost doJob, which here is the
		// root's call.
		return (String) ((SimpleNode) getRoot()).jjtAccept(new CodeFormatingVisitor(), info);
	}
}
