/*
 * Adapts the generic proposal parser utility to WolfSQLParser and answers editor and execution
 * requests by running visitors over the parsed SimpleNode tree. It builds transaction requests,
 * with a bind dialog when bind variables are found, and produces formatted or special-token text.
 * It also picks content-assist proposals from the node path at the cursor and collects error
 * tokens, bind variables and folding nodes. The forceClip field links two calls: createAssist sets
 * it and getASTEditorTableListHolder reads it, so the table list reflects the last assist
 * computed.
 */
package hiro.yoshioka.ast.sql.util;

import hiro.yoshioka.ast.sql.AbsSQLParser;
import hiro.yoshioka.ast.sql.AbsSimpleNode;
import hiro.yoshioka.ast.sql.IToken;
import hiro.yoshioka.ast.sql.oracle.SimpleNode;
import hiro.yoshioka.ast.sql.oracle.WolfSQLParser;
import hiro.yoshioka.ast.sql.oracle.util.BetweenSQLNodeVisitor;
import hiro.yoshioka.ast.sql.oracle.util.BindCheckSQLNodeVisitor;
import hiro.yoshioka.ast.sql.oracle.util.CodeFormatingVisitor;
import hiro.yoshioka.ast.sql.oracle.util.FoldingSQLNodeVisitor;
import hiro.yoshioka.ast.sql.oracle.util.NullCompareNodeVisitor;
import hiro.yoshioka.ast.sql.oracle.util.PastCheckSQLNodeVisitor;
import hiro.yoshioka.ast.sql.oracle.util.SimpleOrderbyVisitor;
import hiro.yoshioka.ast.sql.oracle.util.SimpleSelectionVisitor;
import hiro.yoshioka.ast.sql.oracle.util.SpecialTokenCollectorVisitor;
import hiro.yoshioka.ast.sql.oracle.util.TableListFindSQLNodeVisitor;
import hiro.yoshioka.ast.sql.oracle.util.WolfParserExceptionCollatorSQLNodeVisitor;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.util.BindDialog;
import hiro.yoshioka.sql.util.SQLHistoryManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;

public class WolfProposalParserUtil extends ProposalableParserUtil {

	/**
	 * Reset to false at the start of every createAssist call and set true only when the
	 * table-completion pattern matches and the statement matches PATTERN_WHERE_SPACE; passed on as
	 * TableListFindSQLNodeVisitor.forceClipDML.
	 */
	boolean forceClip;

	public WolfProposalParserUtil(File file, DBRoot aDBRoot) throws FileNotFoundException {
		super(file, aDBRoot);
	}

	public WolfProposalParserUtil(final String aSQL, DBRoot aDBRoot) {
		super(aSQL, aDBRoot);
	}

	public WolfProposalParserUtil(final FileInputStream inparam, DBRoot aDBRoot) {
		super(inparam, aDBRoot);
	}

	public DBRoot getDBRoot() {
		return this.fDBRoot;
	}

	@Override
	public TransactionRequest createTransactionRequest(
	    final ConnectionProperties aConnProps) {
		// Cases are tried in order: trigger/function/procedure source, then batch execution, then
		// a single prepared statement; null is returned only when the user cancels the bind
		// dialog.
		TransactionRequest ret = null;
		if (startsWithTrigFncProc()) {
			dumpSQLStatement();
			ret = new TransactionRequest(SQLOperationType.CREATE_TRIG_FNC_PROC,
			    aConnProps, fSQL_Statement);
		} else if (canDoBatchExecute()) {
			ret = new TransactionRequest(SQLOperationType.EXECUTE_BAT, aConnProps,
			    getSQLStatements());
		} else {
			boolean query = doQuery();
			final Object[] binds;
			final SQLOperationType operationCode;
			final BindInfo[] bindnames = binds();

			// With no bind variables, no dialog is shown and binds stays null; only query versus
			// non-query decides the operation type.
			if ((bindnames == null) || (bindnames.length == 0)) {
				fLogger.trace("BIND LENGTH 0");
				binds = null;
				if (query) {
					operationCode = SQLOperationType.PREPARED_EXECUTE_QUERY;
				} else {
					operationCode = SQLOperationType.PREPARED_EXECUTE;
				}
			} else {
				// The bind names are recorded in history under the current statement before the
				// dialog opens, so this happens even if the user then cancels.
				SQLHistoryManager.getInstance().setBindValue(getSQLStatement(),
				    bindnames);

				// Must run on the SWT UI thread, because Display.getCurrent() returns a display
				// only for a UI thread.
				BindDialog dialog = new BindDialog(Display.getCurrent()
				    .getActiveShell(), bindnames);
				// Blocking makes open() return only after the dialog closes, so its return code
				// holds the user's choice.
				dialog.setBlockOnOpen(true);
				int open = dialog.open();

				if (open == dialog.CANCEL) {
					fLogger.info("CANSELED...............................");
					return null;
				}

				// The array holds the BindInfo objects themselves, one per bind name; for two
				// binds, binds has length 2 and each element is logged with its class.
				binds = new Object[bindnames.length];
				fLogger.info("BIND LENGTH [" + binds.length + "]");
				for (int b_i = 0; b_i < binds.length; b_i++) {
					binds[b_i] = bindnames[b_i];

					fLogger.info("BIND[" + b_i + "] [" + binds[b_i] + "] class["
					    + binds[b_i].getClass() + "]");
				}

				if (query) {
					operationCode = SQLOperationType.PREPARED_EXECUTE_QUERY;
				} else {
					operationCode = SQLOperationType.PREPARED_EXECUTE;
				}
			}

			// The first table found in the statement travels with the request along with the SQL
			// and binds.
			ret = new TransactionRequest(operationCode, aConnProps,
			    getSQLStatement(), binds, getFirstTable());

			// Select and ORDER BY column lists are attached only for queries; if a visitor throws,
			// the request is still returned without them.
			try {
				if (query) {
					SimpleSelectionVisitor sv = new SimpleSelectionVisitor(
					    getSQLStatement());
					sv.visit(getMySimpleNode(), null);
					ret.setSelectColumnList(sv.getSelectFieldList());
					ret.setSelectAllColumns(sv.isSelectAllColumns());

					SimpleOrderbyVisitor ov = new SimpleOrderbyVisitor(getSQLStatement());
					ov.visit(getMySimpleNode(), null);
					ret.setOrderbyColumnList(ov.getOrderbyColumnList());
				}
			} catch (Exception exp) {
			}
		}

		return ret;
	}

	@Override
	public String getSpecialTokenString() {
		try {
			// Returns "" when no tree exists or a RuntimeException occurs; the visitor runs only
			// when both doneParse and flg are true, otherwise the raw statement goes through
			// breakKeyWord.
			if (!fParser.nodeCreated()) {
				return "";
			}

			if (doneParse == true && flg == true) {
				SpecialTokenCollectorVisitor c = new SpecialTokenCollectorVisitor();
				return (String) getMySimpleNode().jjtAccept(c, null);
			} else {
				return breakKeyWord(this.fSQL_Statement);
			}
		} catch (RuntimeException exp) {
			return "";
		}
	}

	@Override
	public String getFormattedString(ASTFormatingInfo afi) {
		try {
			final String ret;

			// Falls back to the unformatted statement when no tree exists or formatting throws;
			// afi is passed to CodeFormatingVisitor as its visit argument.
			if (!fParser.nodeCreated()) {
				ret = fSQL_Statement;
			} else {
				if (doneParse == true && flg == true) {
					CodeFormatingVisitor ff = new CodeFormatingVisitor();
					ret = (String) getMySimpleNode().jjtAccept(ff, afi);
				} else {
					ret = breakKeyWord(this.fSQL_Statement);
				}
			}

			return ret;
		} catch (RuntimeException exp) {
			exp.printStackTrace();
			return fSQL_Statement;
		}
	}

	private SimpleNode getMySimpleNode() {
		// Assumes the root built by WolfSQLParser is a SimpleNode from its package.
		return (SimpleNode) getRoot();
	}

	/**
	 * Builds the {@link ASTAssist} for a position inside BETWEEN ... AND.
	 */
	protected ASTAssist createAssistWithBetween() {
		ASTAssist ret = null;
		SimpleNode mynode = getMySimpleNode();

		if (mynode == null) {
			return null;
		}

		BetweenSQLNodeVisitor visitor = new BetweenSQLNodeVisitor();
		// The visitor is given the word before the cursor and returns the node path as a Vector;
		// its fields are read afterwards.
		Vector vector = (Vector) mynode.jjtAccept(visitor, this.fRowColumn.backWord());

		if (fLogger.isInfoEnabled()) {
			fLogger.info("Between::" + vector);
		}

		// Precedence: the visitor's fLastAssist, then the last node's own fASTAssist, then a
		// column or table assist from the visitor's fields; the FROM-node check below overrides
		// the column or table choice. With an empty path and no fLastAssist the result is null.
		ret = visitor.fLastAssist;

		if ((visitor.fLastAssist == null) && (vector.size() > 0)) {
			final SimpleNode last = (SimpleNode) vector.lastElement();

			ret = last.fASTAssist;

			if (ret == null) {
				if (visitor.fASTSchemaTableColumn != null) {
					if (fLogger.isInfoEnabled()) {
						fLogger.info("fASTSchemaTableColumn::"
						    + visitor.fASTSchemaTableColumn.infomation());
					}
					// 10: column assist
					ret = new ASTAssist(ASTAssist.COLUMN,
					    visitor.fASTSchemaTableColumn);
				} else if (visitor.fASTQueryTableExpressionClause != null) {
					if (fLogger.isInfoEnabled()) {
						fLogger.info(" :"
						    + visitor.fASTQueryTableExpressionClause.infomation());
					}
					// 100: table assist
					ret = new ASTAssist(ASTAssist.TABLE,
					    visitor.fASTQueryTableExpressionClause);
				}

				// 67: FROM clause node
				if (67 == last.getID()) {
					if (fLogger.isInfoEnabled()) {
						fLogger.info("FROM :");
					}
					ret = new ASTAssist(ASTAssist.TABLE);
				}
			}
		}

		if (fLogger.isInfoEnabled()) {
			fLogger.info("ret::" + ret);
		}

		return ret;
	}

	protected ASTAssist createAssist(final ASTAssist aasist) {
		// Returns aasist unchanged when there is no tree, the path is empty or no pattern matches.
		SimpleNode mynode = getMySimpleNode();
		if (mynode == null) {
			return aasist;
		}

		// Only the GROUP BY branch uses this flag.
		boolean fb = this.fBackWord.isFollow();

		ASTAssist ret = aasist;
		// Cleared on every call so a true value from an earlier call cannot reach
		// getASTEditorTableListHolder.
		this.forceClip = false;

		// UpdateStatement -> From -> QueryTableExpression

		PastCheckSQLNodeVisitor visitor = new PastCheckSQLNodeVisitor();
		Vector vector = (Vector) getMySimpleNode().jjtAccept(visitor,
		    this.fRowColumn);

		fLogger.info(vector + "");

		if (vector.isEmpty()) {
			return ret;
		}

		final SimpleNode lasted = (SimpleNode) vector.lastElement();

		// An assist chosen by the visitor itself wins over every class-path pattern below.
		if (visitor.fAssist != null) {
			return visitor.fAssist;
		}

		boolean follow = this.fBackWord.startsWithOrFollow(this.tableCompletion);

		// Patterns are tested in order and the first match wins; ORDER BY needs no follow check,
		// GROUP BY needs fb.
		if (matcheClassPattern(vector, ".*ASTOrderByElement.*ASTIdentifier")) {
			fLogger.info("Match:ASSIST_COLUMN_PATTERN_ORDER" + ":" + vector);
			ret = new ASTAssist(ASTAssist.COLUMN);
		} else if (matcheClassPattern(vector, ".*ASTGroupByClause.*ASTIdentifier")
		    && fb) {
			fLogger.info("Match:ASSIST_COLUMN_PATTERN_GROUP" + ":" + vector);
			ret = new ASTAssist(ASTAssist.COLUMN);

		} else if (matcheClassPattern(vector,
		    ".*DeleteStatement.*ASTQueryTableExpressionClause.*ASTtableIdentifier.*")) {
			if (fLogger.isInfoEnabled()) {
				fLogger.info("Match:ASSIST_TABLE_COMPLETION_DELETE" + ":" + vector);
			}
			ret = new ASTAssist(ASTAssist.TABLE);
		} else if (matcheClassPattern(
		    vector,
		    "(.*UpdateStatement.*ASTQueryTableExpressionClause ASTIdentifier.*|.*ASTSelectBase.*ASTFrom.*ASTQueryTableExpressionClause.*ASTtableIdentifier.*)")) {
			if (fLogger.isInfoEnabled()) {
				fLogger.info("Match:" + "ASSIST_TABLE_COMPLETION" + " follow[" + follow
				    + "]:" + vector);
			}
			// Line breaks become spaces so the statement is matched as a single line.
			if (PATTERN_WHERE_SPACE.matcher(
			    getSQLStatement().replaceAll("\r|\n", " ")).matches()) {
				ret = new ASTAssist(ASTAssist.COLUMN);
				this.forceClip = true;
			} else if (follow == true) {
				ret = new ASTAssist(ASTAssist.TABLE);
			}

			// Keywords go to ret whichever assist was chosen, including aasist when neither branch
			// above replaced it; a GroupByClause on the path swaps in HAVING and ORDER BY.
			String[] keys = this.tableCompletion;
			if (matcheClassPattern(vector, ".*GroupByClause.*")) {
				keys = new String[] { "HAVING ", "ORDER BY " };
			}

			ret.addKeyWords(keys);
		} else {
			fLogger.info("No Match:" + vector);
		}

		return ret;
	}

	public AbsSQLParser createParser(final StringReader inparam) {
		// Both factory overrides make the base class parse with WolfSQLParser.
		return new WolfSQLParser(inparam);
	}

	public AbsSQLParser createParser(final FileInputStream inparam) {
		return new WolfSQLParser(inparam);
	}

	protected List<ASTEditorTableListHolder> getASTEditorTableListHolder() {
		// Carries the forceClip value from the most recent createAssist into the visitor, which
		// walks the tree with the word before the cursor.
		TableListFindSQLNodeVisitor v = new TableListFindSQLNodeVisitor();
		v.forceClipDML = this.forceClip;
		v.visit((SimpleNode) fParser.getRoot(), this.fRowColumn.backWord());

		System.out.println("getASTEditorTableListHolder[" + v.v + "]");

		return v.getTableListHolder();
	}

	public boolean parse() {
		// The NullCompareNodeVisitor pass runs only when a tree was built; the base result is
		// returned unchanged.
		boolean ret = super.parse();

		if (fParser.nodeCreated()) {
			NullCompareNodeVisitor nv = new NullCompareNodeVisitor();
			nv.visit((SimpleNode) fParser.getRoot(), null);
		}

		return ret;
	}

	public List<IToken> getAllErrorTokens() {
		if (fParser.nodeCreated()) {
			// Appends the tokens the collator visitor gathers in v to the list returned by the
			// base class.
			List<IToken> tl = super.getAllErrorTokens();
			WolfParserExceptionCollatorSQLNodeVisitor v = new WolfParserExceptionCollatorSQLNodeVisitor();
			Vector vector = (Vector) v.visit((SimpleNode) fParser.getRoot(), null);
			tl.addAll(v.v);
			return tl;
		} else {
			return super.getAllErrorTokens();
		}
	}

	public BindInfo[] binds() {
		if (!fParser.nodeCreated()) {
			// An empty array, never null, when no tree exists; otherwise entries follow the
			// visitor's collection order.
			return BindInfo.EMPTY_ARRAYS;
		} else {
			BindCheckSQLNodeVisitor v = new BindCheckSQLNodeVisitor(
			    getFirstTable());
			v.visit(getMySimpleNode(), null);
			return (BindInfo[]) v.v.toArray(new BindInfo[] {});
		}
	}

	public AbsSimpleNode[] getFoldingNodes() {

		// Returns null rather than an empty array when no tree exists, so callers must check for
		// null.
		if (!fParser.nodeCreated()) {
			return null;
		} else {
			FoldingSQLNodeVisitor v = new FoldingSQLNodeVisitor();
			v.visit(getMySimpleNode(), null);

			return (AbsSimpleNode[]) v.v.toArray(new AbsSimpleNode[] {});
		}

	}
}
