/*
 * Builds SQL content-assist proposals on top of a parser and a DBRoot metadata tree. parse() runs
 * the parser once and records whether a syntax tree was built. createRawASTAssist then decides
 * whether the cursor wants keywords, columns or tables. getASTAssist turns that decision into
 * completion proposals: keywords, column and alias names, and table and schema names taken from
 * the DBRoot. When no tree was built, it falls back to matching the word before the cursor against
 * ASSIST_TABLE_NAMES. Subclasses supply the between-case and general assist detection, the table
 * holders for column lookup, formatting and transaction requests.
 */
package hiro.yoshioka.ast.sql.util;

import hiro.yoshioka.ast.sql.IQueryTableExpression;
import hiro.yoshioka.ast.sql.ISchemaTableColumn;
import hiro.yoshioka.ast.sql.IToken;
import hiro.yoshioka.ast.sql.RowColumn;
import hiro.yoshioka.ast.sql.oracle.Token;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.swt.graphics.Image;

public abstract class ProposalableParserUtil extends ParserUtil implements IProposalableParserUtil {

	/**
	 * Metadata root for every table, column and schema lookup; when it is null, resource-based
	 * proposals are skipped and only keyword proposals remain.
	 */
	DBRoot fDBRoot;

	abstract public String getFormattedString(ASTFormatingInfo info);

	abstract public String getSpecialTokenString();

	abstract public TransactionRequest createTransactionRequest(
			ConnectionProperties cprops);

	/**
	 * The between-specific detection is tried first, and createAssist on a NOTHING assist is the
	 * fallback. Any throwable yields NOTHING, or KEY with the parser's expected tokens if the
	 * parser failed; that path leaves the back word unset.
	 */
	public ASTAssist createRawASTAssist() {
		try {

			ASTAssist assist = createAssistWithBetween();
			if (assist == null) {
				assist = new ASTAssist(ASTAssist.NOTHING);
				assist = createAssist(assist);
			}

			// A parser error means the text is incomplete, so a KEY assist gets the expected
			// tokens and a NOTHING assist is upgraded to KEY, letting the user still see keyword
			// suggestions.
			if (fParser.hasException()) {
				if (assist.isKey()) {
					assist.setExpedtedTokens(getExpectedTokens());
				}

				if (assist.isNothing()) {
					assist = new ASTAssist(ASTAssist.KEY);
					assist.setExpedtedTokens(getExpectedTokens());
				}
			}
			assist.setBackWord(fBackWord);
			return assist;
		} catch (Throwable e) {
			if (fLogger.isInfoEnabled()) {
				fLogger.info("", e);
			}
			ASTAssist assist = new ASTAssist(ASTAssist.NOTHING);
			if (fParser.hasException()) {
				assist = new ASTAssist(ASTAssist.KEY);
				assist.setExpedtedTokens(getExpectedTokens());
			}

			return assist;
		}
	}

	/**
	 * Bet内の提案処理
	 */
	abstract protected ASTAssist createAssistWithBetween();

	abstract protected ASTAssist createAssist(ASTAssist assist);

	public ProposalableParserUtil(File selectedFile, DBRoot root) throws FileNotFoundException {
		super(selectedFile);
		fDBRoot = root;
	}

	public ProposalableParserUtil(String string, DBRoot root) {
		super(string);
		fDBRoot = root;
	}

	public ProposalableParserUtil(FileInputStream is, DBRoot root) {
		super(is);
		fDBRoot = root;
	}

	public void clearAlias() {
	}

	/**
	 * doneParse makes the parser run at most once; later calls return the cached flg. That
	 * includes false from a thrown exception, which is also cached.
	 */
	public boolean parse() {
		if (! doneParse) {
			doneParse = true;
			try {
				if (fLogger.isInfoEnabled()) {
					fLogger.info("froot=" + fDBRoot);
				}
				flg = fParser.parse(fDBRoot);
				// Success requires both a clean parse and a created node, because column and table
				// proposals read the tree.
				flg = flg && fParser.nodeCreated();
			} catch (Throwable e) {
				if (fLogger.isDebugEnabled()) {
					fLogger.debug("", e);
				}
				flg = false;
			}
		}
		if (fLogger.isInfoEnabled()) {
			fLogger.info("Parsing result[" + flg + "]");
		}
		return flg;
	}


	/**
	 * Whether the parser built a tree picks the source of resource proposals: the tree through
	 * setProposalResource, or otherwise the raw words before the cursor. Keyword proposals are
	 * appended in both cases.
	 */
	public ASTAssist getASTAssist() {
		ASTProposalableAssist assist = new ASTProposalableAssist(createRawASTAssist());
		if (fParser.nodeCreated()) {
			setProposalResource(assist);
		} else {
			String lastWord = getBackWord().getLastWord();
			// An empty last word means the cursor follows whitespace, so the word before the
			// previous row/column position is checked with an empty name prefix. Otherwise the
			// word before the current one is checked, and the current word becomes the table name
			// prefix.
			if (StringUtil.isEmpty(lastWord)) {
				RowColumn b = fRowColumn.back();
				if (b != null) {
					createAssistTableOnNodeUncreated(getBackWordAt(b).getLastWord(), assist, "");
				}
			} else {
				BackWord bw = getBackWord().getNextBackWord();
				createAssistTableOnNodeUncreated(bw.getLastWord(), assist, lastWord);
			}
		}

		String[] keys = assist.getKeyWords(fBackWord);
		String keyword;
		for (int i = 0; i < keys.length; i++) {
			// Each keyword gets a trailing space, and the cursor lands after it because the cursor
			// position equals keyword.length(); for "SELECT" that is 7.
			keyword = keys[i] + " ";
			CompletionProposal comp = new CompletionProposal(
					keyword,
					fBackWord.getReplacementOffset(true), //inserted offset
					fBackWord.getReplacementLength(true), //replacement length
					keyword.length());

			assist.addProposal(comp);
		}

		if (fLogger.isInfoEnabled()) {
			fLogger.info("assist last::" + assist);
		}
		return assist;
	}

	/**
	 * ASTの生成に失敗したとき、提案処理を行う
	 */
	private void createAssistTableOnNodeUncreated(String lastOrTheNextWord, ASTProposalableAssist assist, String backWord) {
		if (fDBRoot == null) {
			return;
		}
		// Every target equal to the upper-cased word adds current-schema resources starting with
		// backWord and switches the assist type to table.
		for (String target : ASSIST_TABLE_NAMES) {
			if (lastOrTheNextWord.toUpperCase().equals(target)) {
				createTableProposal(
						assist,
						fDBRoot.getCurrentSchema().startsWithResourceLists(backWord),
						" ");
				assist.resetAssistType2Table();
			}
		}
	}

	abstract protected List<ASTEditorTableListHolder> getASTEditorTableListHolder();

	/***
	 * Table, columnの提案を行う。
	 * resourceを使った提案方法はここに限ったものではない
	 */
	private void setProposalResource(ASTProposalableAssist assist) {
		if (fLogger.isInfoEnabled()) {
			fLogger.info("assist=" + assist);
		}

		if (fDBRoot == null) {
			return;
		}

		List<ASTEditorTableListHolder> holders;
		// Column assist uses the tables collected by the subclass's holders; table assist uses
		// schema and table prefixes.
		if (assist.isColumn()) {

			holders = getASTEditorTableListHolder();
			if (holders != null) {

				for (ASTEditorTableListHolder holder : holders) {
					ISchemaTableColumn columnInfo = assist.fASTSchemaTableColumn;
					// With column info from the tree, each table in the holder contributes an
					// "alias." proposal for every alias starting with the typed column string. It
					// also contributes the columns matching the tree's schema, table and column
					// strings.
					if (columnInfo != null) {
						if (fLogger.isInfoEnabled()) {
							fLogger.info("assist column Info="
									+ columnInfo.infomation());
						}
						List<IDBResource> list;
						IDBTable table;
						for (Iterator ite = holder.iterator(); ite.hasNext();) {
							table = (IDBTable) ite.next();
							Set<String> tableAliasSet = fParser.getTableAliasSet(table);
							for (String alias : tableAliasSet) {
								if (alias.startsWith(columnInfo.getColumnString())) {
									createAliasProposal(assist, table);
								}
							}

							IDBSchema schema = fDBRoot.getCurrentSchema();
							list = table.getProposal(
									schema,
									columnInfo.getSchemaString(),
									columnInfo.getTableString(),
									columnInfo.getColumnString(),
									tableAliasSet);
							if (fLogger.isInfoEnabled()) {
								fLogger.info("list=" + list);
							}
							createColumnProposal(
									assist,
									list,
									" ",
									holder.hasMultiTable(),
									columnInfo.containDot());
						}
					} else if (holder == null) {
						return;
					} else {
						IDBTable table;
						String[] parts;
						List list;
						for (Iterator ite = holder.iterator(); ite.hasNext();) {
							table = (IDBTable) ite.next();
							fLogger.debug("table=" + table);
							Set<String> tableAliasSet = fParser.getTableAliasSet(table);
							IDBSchema schema = fDBRoot.getCurrentSchema();
							// Without tree info, the back word is split at column level into three
							// parts that feed getProposal as schema, table and column filters.
							parts = fBackWord.getWords(BackWord.LEVEL_COLUMN);
							fLogger.info("schema[" + schema
								+ "] parts:0[" + parts[0]
								+ "] parts1:[" + parts[1]
								+ "] parts2:[" + parts[2] + "]");
							if (tableAliasSet.size() > 0){

								//TODO Multi alias
								String alias = tableAliasSet.iterator().next();

								// If the text ends in a dot and parts[2] equals the table's first
								// alias ignoring case, that word is a qualifier, not a column
								// prefix. It is cleared so all of that table's columns match.
								if (fBackWord.endOfDot && (alias.equalsIgnoreCase(parts[2]))){
									parts[2] = "";
								}
							}
							list = table.getProposal(
									schema,
									parts[0],
									parts[1],
									parts[2],
									tableAliasSet);
							createColumnProposal(
									assist,
									list,
									" ",
									holder.hasMultiTable(),
									fBackWord.hasDot);
						}
					}
				}
			}

		} else if (assist.isTable()) {
			//table探索
			fLogger.debug("assist.fASTQueryTableExpressionClause=[" + assist.fASTQueryTableExpressionClause + "]");

			IQueryTableExpression tableInfo = assist.fASTQueryTableExpressionClause;

			// Without a table clause from the tree, the back word is split at table level, with
			// words[0] used as the schema lookup key and words[1] as the table name prefix.
			if (tableInfo == null) {
				String words[] = fBackWord.getWords(BackWord.LEVEL_TABLE);
				System.out.println("words[0]=" + words[0]);
				System.out.println("words[1]=" + words[1]);
				System.out.println("fBackWord.endOfDot:" + fBackWord.endOfDot);
				System.out.println("fBackWord.lastWord:[" + fBackWord.getLastWord() + "]");
				// A trailing dot means a schema was just typed: an empty words[0] lists all
				// current-schema resources, and a words[0] naming a schema lists that schema's
				// resources.
				if (fBackWord.endOfDot) {
					if (StringUtil.isEmpty(words[0])){
						createTableProposal(
							assist,
							fDBRoot.getCurrentSchema().startsWithResourceLists(""), //tableのみ取り出し
							" ");
					} else {
						IDBResource res = fDBRoot.getResource(words[0]);
						if ((res != null) && (res instanceof IDBSchema)) {
							createTableProposal(
								assist,
								res.startsWithResourceLists(""),
								" ");
						}
					}
				} else {
					// With no dot, current-schema tables matching words[1] are offered with a
					// space suffix. Schema names matching words[1] are also offered with a "."
					// suffix so typing can continue into a table name.
					if (StringUtil.isEmpty(words[0])){
						IDBSchema schema = fDBRoot.getCurrentSchema();
						createTableProposal(
							assist,
							schema.startsWithResourceLists(words[1]), //tableスキーマ名とテーブル名
							" ");
						createSchemaProposal(
							assist,
							fDBRoot.startsWithResourceLists(words[1]), //スキーマ名のみ
							".");
					} else {
						IDBResource res = fDBRoot.getResource(words[0]);
						if ((res != null) && (res instanceof IDBSchema)) {
							createTableProposal(
								assist,
								res.startsWithResourceLists(words[1]),
								" ");
						}
					}
				}
				return;
			}

			fLogger.debug("ASTQueryTableExpressionClause Info="
					+ tableInfo.infomation());
			// An explicit schema in the clause restricts table names to that schema. Otherwise the
			// current schema is searched, and schema names are added to the assist without
			// separate proposals.
			if (tableInfo.getSchemaString().length() > 0) {
				IDBSchema schema = (IDBSchema) fDBRoot.getResource(tableInfo
						.getSchemaString());
				if (schema != null) {
					createTableProposal(
							assist,
							schema.getResourceListStartsWith(tableInfo
									.getTableNameString()),
							" ");
				}
			} else {
				createTableProposal(
						assist,
						fDBRoot.getCurrentSchema().getResourceListStartsWith(
								tableInfo.getTableNameString()),
						" ");
				assist.addAll(fDBRoot.getSchemaListStartsWith(tableInfo
						.getTableNameString()));
			}
			fLogger.debug("assist.fProposalList=" + assist);
		}
	}

	public ASTProposalableAssist getASTProposalableAssist() {
		// The cast cannot fail because getASTAssist returns the ASTProposalableAssist it created.
		return (ASTProposalableAssist) getASTAssist();
	}

	private void createAliasProposal(ASTProposalableAssist assist, IDBTable table) {
		assist.add(table);

		// Only the parser's first alias for the table is offered, followed by a dot to start a
		// column reference.
		String replacementString = fParser.getFirstTableAlias(table) + ".";

		assist.addProposal(
				fBackWord,
				replacementString,
				(Image) table.getImage(),
				table.toString());

		if (fLogger.isInfoEnabled()) {
			assist.dumpCnvText(fSQL_Statement, fBackWord, replacementString);
		}

	}


	private void createColumnProposal(
		ASTProposalableAssist assist,
		List<IDBResource> list,
		String sufix,
		boolean multi,
		boolean containDot) {
		// The whole list is registered on the assist, including resources later skipped as
		// unexpected types.
		assist.addAll(list);
		IDBColumn dColumn;
		IDBTable table;
		IDBResource column = null;
		Image image = null;
		String replacementString;
		String info;
		for (int i = 0; i < list.size(); i++) {
			column = list.get(i);
			info = column.toString();
			replacementString = column.getName() + sufix;
			if (column instanceof IDBColumn) {
				dColumn = (IDBColumn) column;
				image = (Image) dColumn.getImage();
				replacementString = dColumn.getProposalString() + sufix;
				// With several tables in scope, the info text names the column and its table.
				// Unless the user already typed a dot, the first non-empty alias is prefixed, so
				// column NAME of a table aliased e becomes "e.NAME ".
				if (multi) {
					table = (IDBTable) column.getParent();
					info = column + "-" + table;
					if (! containDot) {
						String alias = fParser.getFirstTableAlias(table);
						if (alias.length() > 0) {
							replacementString = alias + "." + replacementString;
						}
					}
				}
			} else if ((column instanceof IDBTable) || (column instanceof IDBSchema)) {

			} else {
				// Resources other than columns, tables or schemas are logged and get no proposal.
				fLogger.error("unexpected class" + column);
				continue;
			}

			System.out.println("rep[" + replacementString + "]");
			assist.addProposal(
				fBackWord, //挿入場所
				replacementString,
				image,
				info);
			if (fLogger.isInfoEnabled()) {
				assist.dumpCnvText(fSQL_Statement, fBackWord, replacementString);
			}
		}

	}

	private void createTableProposal(
		ASTProposalableAssist assist,
		IDBTable table,
		String prefix) {
		assist.add(table);

		// A table that already has an alias in the statement is proposed by its first alias
		// instead of its name.
		String replacementString = table.getName() + prefix;
		if (fParser.hasTableAliasSet(table.getName())) {
			replacementString = fParser.getFirstTableAlias(table) + prefix;
		}

		assist.addProposal(
			fBackWord,
			replacementString,
			(Image) table.getImage(),
			table.toString());

		if (fLogger.isInfoEnabled()) {
			assist.dumpCnvText(fSQL_Statement, fBackWord, replacementString);
		}

	}

	private void createSchemaProposal(
		ASTProposalableAssist assist,
		List<IDBResource> list,
		String prefix) {
		assist.addAll(list);
		IDBSchema schema = null;
		IDBResource res;
		// Only IDBSchema entries become proposals; the "." suffix lets the user continue with a
		// table name.
		for (int i = 0; i < list.size(); i++) {
			res = list.get(i);
			if (res instanceof IDBSchema) {
				schema = (IDBSchema) res;
				String replacementString = schema.getName() + prefix;
				assist.addProposal(
					fBackWord, //replacmentRegion
					replacementString,
					(Image) schema.getImage(),
					schema.toString());
				if (fLogger.isInfoEnabled()) {
					assist.dumpCnvText(fSQL_Statement, fBackWord, replacementString);
				}
			}

		}

	}


	private void createTableProposal(
		ASTProposalableAssist assist,
		List<IDBResource> list,
		String prefix) {


		assist.addAll(list);
		IDBTable table = null;
		IDBResource res;
		for (int i = 0; i < list.size(); i++) {
			res = list.get(i);
			if (res instanceof IDBTable) {
				table = (IDBTable) res;
				fLogger.debug("table[" + i + "][" + table + "]");

				// Procedures and dictionary tables are never offered as table proposals.
				if (!table.isProcudeure() && !table.isDictionary()) {

					String replacementString = table.getName() + prefix;
					if (fParser.hasTableAliasSet(table.getName())) {
						replacementString = fParser.getFirstTableAlias(table) + prefix;
					}

					try {
						assist.addProposal(
							fBackWord,
							replacementString,
							(Image) table.getImage(),
							table.toString());
							if (fLogger.isInfoEnabled()) {
								assist.dumpCnvText(fSQL_Statement, fBackWord, replacementString);
							}
						} catch (Throwable e) {
						e.printStackTrace();
						dump();
					}
				}

			}
		}
	}

	/**
	 * typoしているエラーと思われる情報を抜き出す。
	 * テーブル名など存在しないがそれをインテリジェントに判断しないと無理
	 */
	public List<IToken> getAllErrorTokens(){
		// Error tokens are looked for only when no tree was built. At most one token is returned,
		// holding group 1 of the first TYPO_TRUNCATE_TABLE_PATTERN match; otherwise the list is
		// empty.
		List<IToken> retList = new ArrayList<IToken>();
		if (! fParser.nodeCreated()) {
			Matcher m = TYPO_TRUNCATE_TABLE_PATTERN.matcher(getSQLStatement());

			if (m.find()) {
				Token token = new Token();
				token.image = m.group(1);
				retList.add(token);
				System.out.println("fault:" + m.group(1));
			}
		}
		return retList;
	}
}
