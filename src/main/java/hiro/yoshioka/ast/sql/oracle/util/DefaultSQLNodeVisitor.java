/*
 * Routes every node type of the SQL parse tree named by the visitor interface to one abstract
 * hook, doJob, so a subclass writes its handling once rather than once per node class. Each visit
 * overload hands its node and the caller's data object to doJob without any checks, logging or
 * descent into children. Subclasses share three pieces of instance state with this base: a logger
 * named after the concrete class, the package-visible ints _line and _column, and the public
 * Vector v. Nothing here resets v or the ints, so one instance carries them across every visit
 * made through it.
 */
package hiro.yoshioka.ast.sql.oracle.util;

import hiro.yoshioka.ast.sql.oracle.ASTAbcFunction;
import hiro.yoshioka.ast.sql.oracle.ASTAddColumnOptions;
import hiro.yoshioka.ast.sql.oracle.ASTAggregateFunction;
import hiro.yoshioka.ast.sql.oracle.ASTAlter;
import hiro.yoshioka.ast.sql.oracle.ASTAlterMulti;
import hiro.yoshioka.ast.sql.oracle.ASTAlterSession;
import hiro.yoshioka.ast.sql.oracle.ASTAlterSessionSetClause;
import hiro.yoshioka.ast.sql.oracle.ASTAlterSimple;
import hiro.yoshioka.ast.sql.oracle.ASTAlterTable;
import hiro.yoshioka.ast.sql.oracle.ASTAnalyticClause;
import hiro.yoshioka.ast.sql.oracle.ASTAnalyze;
import hiro.yoshioka.ast.sql.oracle.ASTAnySomeAll;
import hiro.yoshioka.ast.sql.oracle.ASTAssignmentExpr;
import hiro.yoshioka.ast.sql.oracle.ASTAssignmentStatementSub;
import hiro.yoshioka.ast.sql.oracle.ASTAssignmentStatements;
import hiro.yoshioka.ast.sql.oracle.ASTAtID;
import hiro.yoshioka.ast.sql.oracle.ASTBuiltInFunctionExpression;
import hiro.yoshioka.ast.sql.oracle.ASTCaseExression;
import hiro.yoshioka.ast.sql.oracle.ASTCharactorFunction;
import hiro.yoshioka.ast.sql.oracle.ASTCoalesce;
import hiro.yoshioka.ast.sql.oracle.ASTColumnConstraint;
import hiro.yoshioka.ast.sql.oracle.ASTColumnRefConstraint;
import hiro.yoshioka.ast.sql.oracle.ASTComment;
import hiro.yoshioka.ast.sql.oracle.ASTCompareEqualableOperator;
import hiro.yoshioka.ast.sql.oracle.ASTCompareOperator;
import hiro.yoshioka.ast.sql.oracle.ASTCompoundCondition;
import hiro.yoshioka.ast.sql.oracle.ASTCompoundExpression;
import hiro.yoshioka.ast.sql.oracle.ASTCondition;
import hiro.yoshioka.ast.sql.oracle.ASTConditionElement;
import hiro.yoshioka.ast.sql.oracle.ASTConditionR1;
import hiro.yoshioka.ast.sql.oracle.ASTConditionR2;
import hiro.yoshioka.ast.sql.oracle.ASTConditionR3;
import hiro.yoshioka.ast.sql.oracle.ASTConstraintState;
import hiro.yoshioka.ast.sql.oracle.ASTConvertFunction;
import hiro.yoshioka.ast.sql.oracle.ASTCount;
import hiro.yoshioka.ast.sql.oracle.ASTCreate;
import hiro.yoshioka.ast.sql.oracle.ASTCreateFunction;
import hiro.yoshioka.ast.sql.oracle.ASTCreateProcedure;
import hiro.yoshioka.ast.sql.oracle.ASTCreateTable;
import hiro.yoshioka.ast.sql.oracle.ASTCreateTrigger;
import hiro.yoshioka.ast.sql.oracle.ASTCreateUser;
import hiro.yoshioka.ast.sql.oracle.ASTDDL;
import hiro.yoshioka.ast.sql.oracle.ASTDML;
import hiro.yoshioka.ast.sql.oracle.ASTDOL;
import hiro.yoshioka.ast.sql.oracle.ASTDateTimeFunction;
import hiro.yoshioka.ast.sql.oracle.ASTDecodeExpression;
import hiro.yoshioka.ast.sql.oracle.ASTDefineColumn;
import hiro.yoshioka.ast.sql.oracle.ASTDeleteStatement;
import hiro.yoshioka.ast.sql.oracle.ASTDml_eventClause;
import hiro.yoshioka.ast.sql.oracle.ASTDml_eventClauseUnit1;
import hiro.yoshioka.ast.sql.oracle.ASTDrop;
import hiro.yoshioka.ast.sql.oracle.ASTEXISTSCondition;
import hiro.yoshioka.ast.sql.oracle.ASTExplainPlan;
import hiro.yoshioka.ast.sql.oracle.ASTExpr;
import hiro.yoshioka.ast.sql.oracle.ASTExprComp;
import hiro.yoshioka.ast.sql.oracle.ASTExpressionList;
import hiro.yoshioka.ast.sql.oracle.ASTFlashBackClause;
import hiro.yoshioka.ast.sql.oracle.ASTForUpdateClause;
import hiro.yoshioka.ast.sql.oracle.ASTForUpdateClauseElement;
import hiro.yoshioka.ast.sql.oracle.ASTForeignKeyClause;
import hiro.yoshioka.ast.sql.oracle.ASTFrom;
import hiro.yoshioka.ast.sql.oracle.ASTFullType;
import hiro.yoshioka.ast.sql.oracle.ASTFunction;
import hiro.yoshioka.ast.sql.oracle.ASTGrant;
import hiro.yoshioka.ast.sql.oracle.ASTGroupByClause;
import hiro.yoshioka.ast.sql.oracle.ASTGroupComparisonCondition;
import hiro.yoshioka.ast.sql.oracle.ASTGroupComparisonConditionList;
import hiro.yoshioka.ast.sql.oracle.ASTHierarchicalQueryClause;
import hiro.yoshioka.ast.sql.oracle.ASTHint;
import hiro.yoshioka.ast.sql.oracle.ASTIDDot;
import hiro.yoshioka.ast.sql.oracle.ASTIdentifier;
import hiro.yoshioka.ast.sql.oracle.ASTIndexOrgTableClause;
import hiro.yoshioka.ast.sql.oracle.ASTInsertColumns;
import hiro.yoshioka.ast.sql.oracle.ASTInsertStatement;
import hiro.yoshioka.ast.sql.oracle.ASTInterval;
import hiro.yoshioka.ast.sql.oracle.ASTJoinType;
import hiro.yoshioka.ast.sql.oracle.ASTJoinedTable;
import hiro.yoshioka.ast.sql.oracle.ASTLIKECondition;
import hiro.yoshioka.ast.sql.oracle.ASTLiteral;
import hiro.yoshioka.ast.sql.oracle.ASTLoggingClause;
import hiro.yoshioka.ast.sql.oracle.ASTLoopStatement;
import hiro.yoshioka.ast.sql.oracle.ASTMaxMinSum;
import hiro.yoshioka.ast.sql.oracle.ASTMembershipCondition;
import hiro.yoshioka.ast.sql.oracle.ASTMembershipConditionList;
import hiro.yoshioka.ast.sql.oracle.ASTMiscellaneousFunction;
import hiro.yoshioka.ast.sql.oracle.ASTModifyColumnOptions;
import hiro.yoshioka.ast.sql.oracle.ASTModifyColumnOptionsSub;
import hiro.yoshioka.ast.sql.oracle.ASTNULLCondition;
import hiro.yoshioka.ast.sql.oracle.ASTNumberLiteral;
import hiro.yoshioka.ast.sql.oracle.ASTNvl;
import hiro.yoshioka.ast.sql.oracle.ASTOperator;
import hiro.yoshioka.ast.sql.oracle.ASTOrderByClause;
import hiro.yoshioka.ast.sql.oracle.ASTOrderByElement;
import hiro.yoshioka.ast.sql.oracle.ASTPLSQLStatement;
import hiro.yoshioka.ast.sql.oracle.ASTPhysicalAttributesClause;
import hiro.yoshioka.ast.sql.oracle.ASTPhysicalPropertiesClause;
import hiro.yoshioka.ast.sql.oracle.ASTPreColumnsClause;
import hiro.yoshioka.ast.sql.oracle.ASTPseudoColumn;
import hiro.yoshioka.ast.sql.oracle.ASTQueryTableExpressionClause;
import hiro.yoshioka.ast.sql.oracle.ASTRangeCondition;
import hiro.yoshioka.ast.sql.oracle.ASTRank;
import hiro.yoshioka.ast.sql.oracle.ASTRecordsPerBlockClause;
import hiro.yoshioka.ast.sql.oracle.ASTReferencesClause;
import hiro.yoshioka.ast.sql.oracle.ASTRelationalList;
import hiro.yoshioka.ast.sql.oracle.ASTRelationalListWithIO;
import hiro.yoshioka.ast.sql.oracle.ASTRelationalProperties;
import hiro.yoshioka.ast.sql.oracle.ASTRelationalPropertiesIO;
import hiro.yoshioka.ast.sql.oracle.ASTReturningClause;
import hiro.yoshioka.ast.sql.oracle.ASTRevoke;
import hiro.yoshioka.ast.sql.oracle.ASTRowNumber;
import hiro.yoshioka.ast.sql.oracle.ASTSchemaTableColumn;
import hiro.yoshioka.ast.sql.oracle.ASTSegmentAttributesClause;
import hiro.yoshioka.ast.sql.oracle.ASTSelectBase;
import hiro.yoshioka.ast.sql.oracle.ASTSelectBaseAndUnion;
import hiro.yoshioka.ast.sql.oracle.ASTSelectColumns;
import hiro.yoshioka.ast.sql.oracle.ASTSelectColumnsElement;
import hiro.yoshioka.ast.sql.oracle.ASTSelectIntoStatement;
import hiro.yoshioka.ast.sql.oracle.ASTSelectSecond;
import hiro.yoshioka.ast.sql.oracle.ASTSelectThird;
import hiro.yoshioka.ast.sql.oracle.ASTSetClause;
import hiro.yoshioka.ast.sql.oracle.ASTSetClauseElement;
import hiro.yoshioka.ast.sql.oracle.ASTSimpleComparisonCondition;
import hiro.yoshioka.ast.sql.oracle.ASTSimpleComparisonConditionList;
import hiro.yoshioka.ast.sql.oracle.ASTSimpleExpression;
import hiro.yoshioka.ast.sql.oracle.ASTSingleRowFunction;
import hiro.yoshioka.ast.sql.oracle.ASTSize;
import hiro.yoshioka.ast.sql.oracle.ASTStart;
import hiro.yoshioka.ast.sql.oracle.ASTStorageClause;
import hiro.yoshioka.ast.sql.oracle.ASTSub_program_body;
import hiro.yoshioka.ast.sql.oracle.ASTSubquery;
import hiro.yoshioka.ast.sql.oracle.ASTTableCompressionClause;
import hiro.yoshioka.ast.sql.oracle.ASTTableConstraint;
import hiro.yoshioka.ast.sql.oracle.ASTTablePropertiesClause;
import hiro.yoshioka.ast.sql.oracle.ASTTableRefference;
import hiro.yoshioka.ast.sql.oracle.ASTTruncate;
import hiro.yoshioka.ast.sql.oracle.ASTUnionPart;
import hiro.yoshioka.ast.sql.oracle.ASTUpdateStatement;
import hiro.yoshioka.ast.sql.oracle.ASTUserFunction;
import hiro.yoshioka.ast.sql.oracle.ASTUsingIndexClause;
import hiro.yoshioka.ast.sql.oracle.ASTValueClause;
import hiro.yoshioka.ast.sql.oracle.ASTValueClauses;
import hiro.yoshioka.ast.sql.oracle.ASTWhereClause;
import hiro.yoshioka.ast.sql.oracle.ASTWindowingClause;
import hiro.yoshioka.ast.sql.oracle.ASTtableIDDot;
import hiro.yoshioka.ast.sql.oracle.ASTtableIdentifier;
import hiro.yoshioka.ast.sql.oracle.SimpleNode;
import hiro.yoshioka.ast.sql.oracle.WolfSQLParserVisitor;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The suppression covers unchecked warnings inside this class body only, such as those that raw
 * Vector use can raise. Subclasses that add to v through the raw type get their own warnings
 * unless they suppress them too.
 */
@SuppressWarnings("unchecked")
public abstract class DefaultSQLNodeVisitor implements WolfSQLParserVisitor {
	/**
	 * getClass() is evaluated on the runtime object during construction, so a subclass instance
	 * logs under its own class name rather than DefaultSQLNodeVisitor. The field is per instance
	 * and protected, so subclasses may replace it.
	 */
	protected Log log = LogFactory.getLog(this.getClass());
	/**
	 * Both ints start at 0 by Java field defaults. They are package-private, so only classes in
	 * this package, including subclasses placed here, can read or set them; a subclass in another
	 * package cannot see them.
	 */
	int _line, _column;
	/**
	 * A raw, public Vector created once per instance and never cleared by this class, so entries
	 * from an earlier walk remain when the same visitor is reused. Vector synchronizes each single
	 * call, but a check-then-add sequence spanning two calls is not atomic.
	 */
	public Vector v = new Vector();

	/**
	 * Single point deciding the result for every node type. The node keeps its concrete runtime
	 * class, so an ASTWhereClause passed through its own overload is still an ASTWhereClause here
	 * and doJob can branch with instanceof. The data argument is the very reference the caller
	 * passed. Children are visited only if this method walks down to them itself.
	 */
	public abstract Object doJob(SimpleNode node, Object data) ;

	/**
	 * Java picks an overload from the static type of the argument, so a caller holding an ASTExpr
	 * in a SimpleNode variable lands here, not in visit(ASTExpr, Object). With this base class the
	 * outcome is identical because both paths reach doJob. A subclass override of visit(ASTExpr,
	 * Object) would be skipped on this path, however.
	 */
	public Object visit(SimpleNode node, Object data) {
		return this.doJob(node, data);
	}

	/**
	 * Every overload below follows this pattern. Since doJob takes a SimpleNode, each of these
	 * node classes must be assignable to SimpleNode for this class to compile.
	 */
	public Object visit(ASTStart node, Object data) {
		return this.doJob(node, data);
	}
	
	/**
	 * Overriding any one overload in a subclass changes behaviour for that node class alone; every
	 * other type still reaches doJob.
	 */
	public Object visit(ASTExplainPlan node, Object data) {
		return this.doJob(node, data);
	}

	/**
	 * For example, visit(dmlNode, ctx) evaluates to doJob(dmlNode, ctx). If doJob returns null the
	 * caller gets null, and if it returns ctx the caller gets its own object back. Nothing is
	 * wrapped or copied in between.
	 */
	public Object visit(ASTDML node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTDDL node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTDOL node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTAnalyze node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTComment node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTCreate node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTDrop node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTTruncate node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTGrant node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTRevoke node, Object data) {
		return this.doJob(node, data);
	}
	
	/**
	 * Trace with a subclass whose doJob adds node to v and returns data: visiting an
	 * ASTCreateTable and then an ASTDefineColumn leaves v holding two entries in visit order and
	 * hands the caller its data back both times.
	 */
	public Object visit(ASTCreateTable node, Object data){
		return this.doJob(node,data);
	}
	
	public Object visit(ASTCreateUser node, Object data){
		return this.doJob(node,data);
	}
	
	public Object visit(ASTAlter node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTAlterSimple node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTRecordsPerBlockClause node, Object data){
		return this.doJob(node, data);
	}

	public Object visit(ASTAlterMulti node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTAddColumnOptions node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTModifyColumnOptions node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTModifyColumnOptionsSub node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTDefineColumn node, Object data){
		return this.doJob(node, data);
	}

	public Object visit(ASTColumnRefConstraint node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTReferencesClause node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTFullType node, Object data) {
		return this.doJob(node, data);
	}

	/**
	 * No select node gets special treatment. Nodes nested under it reach doJob only if doJob
	 * itself walks down to them; this method does not.
	 */
	public Object visit(ASTSelectBase node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTForUpdateClause node, Object data) {
		return this.doJob(node, data);
	}
	
	/**
	 * A nested node reached through a recursive walk arrives with whatever data its parent's
	 * handler chose to pass, because this layer forwards data untouched. Any state that must
	 * differ per nesting level has to travel in that argument or in the instance fields.
	 */
	public Object visit(ASTSubquery node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTUnionPart node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTFrom node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTHint node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTSelectColumns node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTSelectColumnsElement node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTTableRefference node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTJoinedTable node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTJoinType node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTQueryTableExpressionClause node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTUpdateStatement node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTSetClause node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTSetClauseElement node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTReturningClause node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTDeleteStatement node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTInsertStatement node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTInsertColumns node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTValueClauses node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTValueClause node, Object data) {
		return this.doJob(node, data);
	}
	
	/**
	 * No overload inspects or filters its node, so a null held in a typed variable is passed to
	 * doJob as is. Whether that fails depends entirely on the subclass.
	 */
	public Object visit(ASTWhereClause node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTHierarchicalQueryClause node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTGroupByClause node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTOrderByClause node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTOrderByElement node, Object data) {
		return this.doJob(node, data);
	}
	
	/**
	 * The condition overloads here and the list variants below forward identically, so doJob
	 * cannot tell which overload called it. It has to rely on the node's runtime class.
	 */
	public Object visit(ASTConditionElement node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTSimpleComparisonCondition node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTGroupComparisonCondition node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTMembershipCondition node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTRangeCondition node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTNULLCondition node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTEXISTSCondition node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTLIKECondition node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTSimpleComparisonConditionList node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTGroupComparisonConditionList node, Object data){
		return this.doJob(node, data);
	}

	public Object visit(ASTMembershipConditionList node, Object data){
		return this.doJob(node, data);
	}

	/**
	 * ASTCondition and ASTConditionR1 through ASTConditionR3 are separate overloads, so each can
	 * be overridden independently. Left alone, all four end in the same doJob call.
	 */
	public Object visit(ASTCondition node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTConditionR1 node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTConditionR2 node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTConditionR3 node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTAnySomeAll node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTCompoundCondition node, Object data){
		return this.doJob(node, data);
	}
		
	/**
	 * Results flow back unchanged, so a doJob that builds a value for an expression node can
	 * return it here. Whichever handler visited this node then receives that value as the call's
	 * result.
	 */
	public Object visit(ASTExpr node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTExprComp node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTDecodeExpression node, Object data) {
		return this.doJob(node, data);
	}

	/**
	 * The return type is Object, so callers receive the result untyped and must cast to whatever
	 * their doJob produces. A mismatch surfaces as a ClassCastException at the caller, not here.
	 */
	public Object visit(ASTExpressionList node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTUserFunction node, Object data){
		return this.doJob(node, data);
	}

	public Object visit(ASTSimpleExpression node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTSchemaTableColumn node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTAtID node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTIDDot node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTPseudoColumn node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTCompoundExpression node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTOperator node, Object data){
		return this.doJob(node, data);
	}

	/**
	 * No overload catches anything, so a runtime exception thrown by doJob propagates straight out
	 * through this call and through any recursive walk above it.
	 */
	public Object visit(ASTBuiltInFunctionExpression node, Object data){
		return this.doJob(node, data);
	}

	public Object visit(ASTFunction node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTSingleRowFunction node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTCaseExression node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTNvl node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTCharactorFunction node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTConvertFunction node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTAggregateFunction node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTAnalyticClause node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTWindowingClause node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTRowNumber node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTRank node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTCount node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTMaxMinSum node, Object data) {
		return this.doJob(node, data);
	}
	
	/**
	 * Leaf-like nodes such as identifiers and literals get no flag or special path. If a subclass
	 * needs leaf handling that differs from inner nodes, doJob has to work that out from the node
	 * itself.
	 */
	public Object visit(ASTIdentifier node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTLiteral node, Object data){
		return this.doJob(node, data);
	}

	public Object visit(ASTNumberLiteral node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTCompareOperator node, Object data){
		return this.doJob(node, data);
	}
	
	public Object visit(ASTCompareEqualableOperator node, Object data){
		return this.doJob(node, data);
	}
	
	/**
	 * The instance fields are shared by every call on this visitor. If one visitor walks two trees
	 * at once, both walks write into v and the two int fields; using one instance per walk keeps
	 * them apart.
	 */
	public Object visit(ASTRelationalList node, Object data) {
		return this.doJob(node, data);
	}	
	
	public Object visit(ASTRelationalProperties node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTTableConstraint node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTColumnConstraint node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTForeignKeyClause node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTConstraintState node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTUsingIndexClause node, Object data) {
		return this.doJob(node, data);
	}

	/**
	 * The class declares no constructor, so construction only initialises log and v and leaves the
	 * two ints at 0. No tree or node is bound at construction, so one instance can be handed to
	 * any node.
	 */
	public Object visit(ASTStorageClause node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTSize node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTForUpdateClauseElement node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTPhysicalAttributesClause node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTLoggingClause node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTPhysicalPropertiesClause node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTTableCompressionClause node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTSegmentAttributesClause node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTMiscellaneousFunction node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTCoalesce node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTTablePropertiesClause node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTDml_eventClauseUnit1 node, Object data) {
		return this.doJob(node, data);
	}
	
	/**
	 * If the visitor interface gains a node type, a matching forwarding overload has to be added
	 * here. Without it this abstract class still compiles, but every concrete subclass fails to
	 * compile because that method stays unimplemented.
	 */
	public Object visit(ASTCreateFunction node, Object data){
		return this.doJob(node, data);
	}

	public Object visit(ASTCreateProcedure node, Object data){
		return this.doJob(node, data);
	}

	public Object visit(ASTSub_program_body node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTRelationalListWithIO node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTRelationalPropertiesIO node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTPreColumnsClause node, Object data) {
		return this.doJob(node, data);
	}

	/**
	 * Overrides are matched by exact parameter type. A subclass method declared as
	 * visit(SimpleNode, Object) does not replace this one for ASTCreateTrigger, because that is a
	 * distinct overload.
	 */
	public Object visit(ASTCreateTrigger node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTDml_eventClause node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTtableIDDot node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTtableIdentifier node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTFlashBackClause node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTInterval node, Object data) {
		return this.doJob(node, data);
	}

	/**
	 * ASTSelectBaseAndUnion, ASTSelectSecond and ASTSelectThird each have their own overload. A
	 * subclass wanting the same handling for all three can put it in doJob instead of overriding
	 * three methods.
	 */
	public Object visit(ASTSelectBaseAndUnion node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTSelectSecond node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTSelectThird node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTAbcFunction node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTDateTimeFunction node, Object data) {
		return this.doJob(node, data);
	}

	/**
	 * Call order is entirely up to the caller, since this class records nothing about which node
	 * was visited last. Any order a subclass needs, such as parent before child, must come from
	 * how doJob or the caller issues the calls.
	 */
	public Object visit(ASTAssignmentStatements node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTAssignmentStatementSub node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTPLSQLStatement node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTLoopStatement node, Object data) {
		return this.doJob(node, data);
	}
	
	public Object visit(ASTAssignmentExpr node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTSelectIntoStatement node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTIndexOrgTableClause node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTAlterSession node, Object data) {
		return this.doJob(node, data);
	}

	public Object visit(ASTAlterSessionSetClause node, Object data) {
		return this.doJob(node, data);
	}

	/**
	 * In a subclass that overrides some overloads but wants the shared handling for certain nodes,
	 * calling super.visit(node, data) here or in any other overload has the same effect as calling
	 * doJob(node, data) directly.
	 */
	public Object visit(ASTAlterTable node, Object data) {
		return this.doJob(node, data);
	}
}
