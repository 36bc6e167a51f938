/*
 * Uppercases SQL keywords across the whole document by scanning it with a SQLCodeScanner set up
 * for the given connection and replacing only the spans returned with the scanner's keyword token.
 */
package hiro.yoshioka.sql.ui.editor;

import hiro.yoshioka.sql.params.ConnectionProperties;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IToken;

/**
 * エディタのSQLのキーワードを大文字にするアクション。<br>
 * キーワードの判定は色付けと同じ(SQLCodeScanner)なので、コメントと文字列の中は変えない。
 */
public class KeyBigAction extends Action {

	private IDocument fDocument;

	private ConnectionProperties fConnectionProperties;

	public KeyBigAction(IDocument document, ConnectionProperties properties) {
		super(Messages.getString("KeyBigAction.text"));
		fDocument = document;
		fConnectionProperties = properties;
	}

	public void run() {
		SQLCodeScanner scanner = new SQLCodeScanner(SQLColorProvider
				.getInstance());
		scanner.setConnectionProperties(SQLColorProvider.getInstance(),
				fConnectionProperties);
		String text = toUpperKeyWords(scanner, fDocument.get());
		// The document is replaced only when something changed, so already uppercase text fires no
		// document change.
		if (!text.equals(fDocument.get())) {
			fDocument.set(text);
		}
	}

	static String toUpperKeyWords(SQLCodeScanner scanner, String text) {
		StringBuilder buf = new StringBuilder(text);
		scanner.setRange(new Document(text), 0, text.length());
		for (IToken token = scanner.nextToken(); !token.isEOF(); token = scanner
				.nextToken()) {
			// Only the keyword token counts; function names with their own tokens, identifiers,
			// comments and strings keep their case.
			if (scanner.isKeyWord(token)) {
				int offset = scanner.getTokenOffset();
				int end = offset + scanner.getTokenLength();
				buf.replace(offset, end, text.substring(offset, end)
						.toUpperCase());
			}
		}
		return buf.toString();
	}
}
