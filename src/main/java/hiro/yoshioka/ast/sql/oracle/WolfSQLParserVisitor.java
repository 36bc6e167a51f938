/*
 * Declares a visitor over the syntax tree: one visit overload for each of the 144 node classes
 * named in the tree-constants table, plus a general overload taking SimpleNode, 145 methods in
 * all. Each overload receives the node and an arbitrary data object and returns an Object. An
 * implementation therefore chooses what flows down through data and what flows back up through the
 * result, such as an accumulating builder handed along or a value computed from a node. The
 * interface itself fixes no traversal order and says nothing about children; both are left to each
 * implementation.
 */
package hiro.yoshioka.ast.sql.oracle;

/**
 * An implementing class must supply all 145 methods. Adding a node kind means adding an overload
 * here, and every implementing class then fails to compile until it provides that method. This
 * keeps implementations in step with the set of node classes.
 */
public interface WolfSQLParserVisitor
{
  /**
   * Java chooses among these overloads at compile time from the argument's declared type. A call
   * whose argument is typed SimpleNode lands here even when the object at run time is, say, an
   * ASTFrom. Reaching the ASTFrom overload needs a call made where the argument's static type is
   * ASTFrom.
   */
  public Object visit(SimpleNode node, Object data);
  /**
   * ASTStart matches the kind with id 0. The overloads follow the id order of the constants, which
   * makes it easy to check that each kind has its method, though Java does not depend on this
   * order.
   */
  public Object visit(ASTStart node, Object data);
  public Object visit(ASTExplainPlan node, Object data);
  public Object visit(ASTDML node, Object data);
  public Object visit(ASTDDL node, Object data);
  public Object visit(ASTDOL node, Object data);
  public Object visit(ASTAnalyze node, Object data);
  public Object visit(ASTComment node, Object data);
  public Object visit(ASTCreate node, Object data);
  public Object visit(ASTDrop node, Object data);
  public Object visit(ASTTruncate node, Object data);
  public Object visit(ASTGrant node, Object data);
  public Object visit(ASTRevoke node, Object data);
  public Object visit(ASTCreateTrigger node, Object data);
  /**
   * Class names with underscores, such as ASTDml_eventClause and ASTSub_program_body, are used
   * exactly as they stand. Because the overload is matched by exact class, renaming such a class
   * also requires renaming the parameter type here.
   */
  public Object visit(ASTDml_eventClause node, Object data);
  public Object visit(ASTDml_eventClauseUnit1 node, Object data);
  public Object visit(ASTCreateFunction node, Object data);
  public Object visit(ASTCreateProcedure node, Object data);
  public Object visit(ASTSub_program_body node, Object data);
  public Object visit(ASTPLSQLStatement node, Object data);
  public Object visit(ASTAssignmentExpr node, Object data);
  public Object visit(ASTLoopStatement node, Object data);
  public Object visit(ASTAssignmentStatements node, Object data);
  public Object visit(ASTAssignmentStatementSub node, Object data);
  public Object visit(ASTCreateTable node, Object data);
  public Object visit(ASTTablePropertiesClause node, Object data);
  public Object visit(ASTPhysicalPropertiesClause node, Object data);
  public Object visit(ASTIndexOrgTableClause node, Object data);
  public Object visit(ASTTableCompressionClause node, Object data);
  public Object visit(ASTSegmentAttributesClause node, Object data);
  public Object visit(ASTCreateUser node, Object data);
  public Object visit(ASTRelationalList node, Object data);
  public Object visit(ASTRelationalListWithIO node, Object data);
  public Object visit(ASTRelationalPropertiesIO node, Object data);
  public Object visit(ASTRelationalProperties node, Object data);
  public Object visit(ASTTableConstraint node, Object data);
  public Object visit(ASTColumnConstraint node, Object data);
  public Object visit(ASTForeignKeyClause node, Object data);
  public Object visit(ASTConstraintState node, Object data);
  public Object visit(ASTUsingIndexClause node, Object data);
  public Object visit(ASTPhysicalAttributesClause node, Object data);
  public Object visit(ASTLoggingClause node, Object data);
  public Object visit(ASTStorageClause node, Object data);
  public Object visit(ASTSize node, Object data);
  public Object visit(ASTAlter node, Object data);
  public Object visit(ASTAlterSession node, Object data);
  public Object visit(ASTAlterSessionSetClause node, Object data);
  public Object visit(ASTAlterTable node, Object data);
  public Object visit(ASTAlterSimple node, Object data);
  public Object visit(ASTRecordsPerBlockClause node, Object data);
  public Object visit(ASTAlterMulti node, Object data);
  public Object visit(ASTAddColumnOptions node, Object data);
  public Object visit(ASTModifyColumnOptions node, Object data);
  public Object visit(ASTModifyColumnOptionsSub node, Object data);
  public Object visit(ASTDefineColumn node, Object data);
  public Object visit(ASTColumnRefConstraint node, Object data);
  public Object visit(ASTReferencesClause node, Object data);
  public Object visit(ASTFullType node, Object data);
  /**
   * The query-related overloads run from ASTSelectBase to ASTQueryTableExpressionClause, each with
   * its own class. An implementation can therefore treat each part of a query differently. Nothing
   * in the signatures marks which nodes contain others and which are leaves.
   */
  public Object visit(ASTSelectBase node, Object data);
  public Object visit(ASTSelectBaseAndUnion node, Object data);
  public Object visit(ASTSubquery node, Object data);
  public Object visit(ASTSelectSecond node, Object data);
  public Object visit(ASTUnionPart node, Object data);
  public Object visit(ASTForUpdateClause node, Object data);
  public Object visit(ASTForUpdateClauseElement node, Object data);
  public Object visit(ASTPreColumnsClause node, Object data);
  public Object visit(ASTSelectThird node, Object data);
  public Object visit(ASTSelectIntoStatement node, Object data);
  public Object visit(ASTFrom node, Object data);
  public Object visit(ASTHint node, Object data);
  public Object visit(ASTSelectColumns node, Object data);
  public Object visit(ASTSelectColumnsElement node, Object data);
  public Object visit(ASTTableRefference node, Object data);
  public Object visit(ASTFlashBackClause node, Object data);
  public Object visit(ASTJoinedTable node, Object data);
  public Object visit(ASTJoinType node, Object data);
  public Object visit(ASTQueryTableExpressionClause node, Object data);
  public Object visit(ASTUpdateStatement node, Object data);
  public Object visit(ASTSetClause node, Object data);
  public Object visit(ASTSetClauseElement node, Object data);
  public Object visit(ASTReturningClause node, Object data);
  public Object visit(ASTDeleteStatement node, Object data);
  public Object visit(ASTInsertStatement node, Object data);
  public Object visit(ASTInsertColumns node, Object data);
  public Object visit(ASTValueClauses node, Object data);
  public Object visit(ASTValueClause node, Object data);
  public Object visit(ASTWhereClause node, Object data);
  public Object visit(ASTHierarchicalQueryClause node, Object data);
  public Object visit(ASTGroupByClause node, Object data);
  public Object visit(ASTOrderByClause node, Object data);
  public Object visit(ASTOrderByElement node, Object data);
  /**
   * The condition overloads cover ids 90 to 106 of the constants. The three list variants, such as
   * ASTMembershipConditionList, are separate classes from their single forms, so handling the
   * single form says nothing about the list form; each needs its own body.
   */
  public Object visit(ASTCondition node, Object data);
  public Object visit(ASTConditionElement node, Object data);
  public Object visit(ASTSimpleComparisonCondition node, Object data);
  public Object visit(ASTGroupComparisonCondition node, Object data);
  public Object visit(ASTMembershipCondition node, Object data);
  public Object visit(ASTRangeCondition node, Object data);
  public Object visit(ASTNULLCondition node, Object data);
  public Object visit(ASTEXISTSCondition node, Object data);
  public Object visit(ASTLIKECondition node, Object data);
  public Object visit(ASTSimpleComparisonConditionList node, Object data);
  public Object visit(ASTGroupComparisonConditionList node, Object data);
  public Object visit(ASTMembershipConditionList node, Object data);
  public Object visit(ASTConditionR1 node, Object data);
  public Object visit(ASTConditionR2 node, Object data);
  public Object visit(ASTConditionR3 node, Object data);
  public Object visit(ASTAnySomeAll node, Object data);
  public Object visit(ASTCompoundCondition node, Object data);
  /**
   * ASTExpr and ASTExprComp are distinct parameter types, and overloads are picked by exact static
   * type. Neither can stand in for the other, so each needs its own method even if an
   * implementation treats them alike.
   */
  public Object visit(ASTExpr node, Object data);
  public Object visit(ASTExprComp node, Object data);
  public Object visit(ASTDecodeExpression node, Object data);
  public Object visit(ASTExpressionList node, Object data);
  public Object visit(ASTUserFunction node, Object data);
  public Object visit(ASTSimpleExpression node, Object data);
  public Object visit(ASTSchemaTableColumn node, Object data);
  public Object visit(ASTAtID node, Object data);
  public Object visit(ASTIDDot node, Object data);
  public Object visit(ASTPseudoColumn node, Object data);
  public Object visit(ASTCompoundExpression node, Object data);
  public Object visit(ASTOperator node, Object data);
  public Object visit(ASTBuiltInFunctionExpression node, Object data);
  public Object visit(ASTFunction node, Object data);
  public Object visit(ASTSingleRowFunction node, Object data);
  public Object visit(ASTMiscellaneousFunction node, Object data);
  public Object visit(ASTCaseExression node, Object data);
  public Object visit(ASTNvl node, Object data);
  public Object visit(ASTAbcFunction node, Object data);
  public Object visit(ASTCharactorFunction node, Object data);
  public Object visit(ASTConvertFunction node, Object data);
  public Object visit(ASTInterval node, Object data);
  public Object visit(ASTDateTimeFunction node, Object data);
  public Object visit(ASTAggregateFunction node, Object data);
  public Object visit(ASTAnalyticClause node, Object data);
  public Object visit(ASTWindowingClause node, Object data);
  public Object visit(ASTRowNumber node, Object data);
  public Object visit(ASTRank node, Object data);
  public Object visit(ASTCount node, Object data);
  public Object visit(ASTMaxMinSum node, Object data);
  /**
   * ASTtableIDDot and ASTtableIdentifier continue with a lower-case letter after the prefix. This
   * matches "tableIDDot" and "tableIdentifier" in the name table rather than the capitalised form
   * used everywhere else.
   */
  public Object visit(ASTtableIDDot node, Object data);
  public Object visit(ASTtableIdentifier node, Object data);
  public Object visit(ASTIdentifier node, Object data);
  public Object visit(ASTLiteral node, Object data);
  public Object visit(ASTNumberLiteral node, Object data);
  public Object visit(ASTCompareOperator node, Object data);
  /**
   * This overload is for the kind with the highest id, 143. Together with the SimpleNode method,
   * it completes the 145 methods every implementation must supply.
   */
  public Object visit(ASTCompareEqualableOperator node, Object data);

}
