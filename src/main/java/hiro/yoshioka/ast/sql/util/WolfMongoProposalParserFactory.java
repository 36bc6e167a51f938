/*
 * Factory for a MongoDB completion parser. The nested parser reuses WolfMongoParserUtil for
 * parsing and looks names up in DBRoot: a word without a dot is matched against database (schema)
 * names, and a word with a dot against the collections of the named database. Each match is
 * recorded both as a resource and as a proposal that replaces the whole word.
 */
package hiro.yoshioka.ast.sql.util;

import hiro.yoshioka.ast.sql.IToken;
import hiro.yoshioka.ast.sql.mongo.util.WolfMongoParserUtil;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBSchema;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * MongoDBのエディタ向け補完パーサを作るFactory。"db.collection" の形でデータベース名とコレクション名を補完する。
 */
public class WolfMongoProposalParserFactory extends ProposalParserFactory {

	public IProposalableParserUtil createParserUtil(String sql, DBRoot root) {
		return new MongoProposalParserUtil(sql, root);
	}

	/**
	 * ファイルが開けなければnull
	 */
	public IProposalableParserUtil createParserUtil(File file, DBRoot root) {
		try {
			return new MongoProposalParserUtil(file, root);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	static class MongoProposalParserUtil extends WolfMongoParserUtil implements
			IProposalableParserUtil {

		DBRoot fDBRoot;

		MongoProposalParserUtil(String sql, DBRoot root) {
			super(sql);
			fDBRoot = root;
		}

		MongoProposalParserUtil(File file, DBRoot root) throws FileNotFoundException {
			super(file);
			fDBRoot = root;
		}

		/**
		 * 入力中の語が "データベース.コレクション" の頭なら、ドットの前のデータベースのコレクションを、ドットが
		 * なければデータベース名を提案する(文の途中で語を入力していなければ提案しない)
		 */
		public ASTAssist getASTAssist() {
			ASTProposalableAssist assist = new ASTProposalableAssist(new ASTAssist(ASTAssist.TABLE));
			assist.setBackWord(fBackWord);
			// && binds tighter than ||. Nothing is proposed without a root or a cursor word, or
			// when the cursor is not on a word but text precedes it. With empty text every
			// database is offered, because the prefix is empty.
			if (fDBRoot == null || fBackWord == null || !fBackWord.isFollow()
					&& getSQLStatement().substring(0, fBackWord.getReplacementOffset(true)).trim()
							.length() > 0) {
				return assist;
			}
			// Example: "mydb.us" gives ["mydb","us"] and "my" gives ["","my"], so words[1] is
			// always the prefix being typed.
			String[] words = fBackWord.getWords(BackWord.LEVEL_TABLE);
			if (fBackWord.hasDot) {
				IDBResource db = fDBRoot.getResource(words[0]);
				if (db instanceof IDBSchema) {
					for (IDBResource collection : db.startsWithResourceLists(words[1])) {
						assist.add(collection);
						// The replacement contains a dot, so addProposal replaces the whole typed
						// word.
						assist.addProposal(fBackWord, words[0] + "." + collection.getName(),
								(Image) collection.getImage(), collection.toString());
					}
				}
			} else {
				for (IDBResource db : fDBRoot.getSchemaListStartsWith(words[1])) {
					assist.add(db);
					// The trailing dot lets the user go straight on to a collection name after
					// accepting.
					assist.addProposal(fBackWord, db.getName() + ".", (Image) db.getImage(),
							db.toString());
				}
			}
			return assist;
		}

		public ASTProposalableAssist getASTProposalableAssist() {
			// The cast holds because getASTAssist builds an ASTProposalableAssist; each call
			// builds a new one.
			return (ASTProposalableAssist) getASTAssist();
		}

		/**
		 * 正規表現で解析するので、個々のトークンの誤りは分からない
		 */
		public List<IToken> getAllErrorTokens() {
			return new ArrayList<IToken>();
		}
	}
}
