/*
 * Adds completion to a plain SWT Text field. Proposals are set through setProposalStrings. The
 * Processor compares them to the word before the caret, ignoring case. A proposal replaces that
 * word when chosen. The popup opens when '.' is typed, after a 300 ms delay, or on Ctrl+Space
 * through a key listener.
 */
package hiro.yoshioka.ui.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.contentassist.ISubjectControlContentAssistProcessor;
import org.eclipse.jface.contentassist.SubjectControlContentAssistant;
import org.eclipse.jface.contentassist.TextContentAssistSubjectAdapter;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Text;

/**
 * テキスト欄の入力補完です。カーソルの前の語で始まる候補(大文字小文字を区別しない)を、Ctrl+Space
 * 又は "." の後に表示します。
 */
public class MySubjectControlContentAssistant extends SubjectControlContentAssistant {

	/**
	 * Never null, because setProposalStrings turns null into an empty array.
	 */
	private String[] fProposals = new String[0];

	public MySubjectControlContentAssistant(Text text) {
		// A single processor serves the default content type, which is the only type a plain Text
		// has.
		setContentAssistProcessor(new Processor(), IDocument.DEFAULT_CONTENT_TYPE);
		enableAutoActivation(true);
		setAutoActivationDelay(300);
		install(new TextContentAssistSubjectAdapter(text));
		text.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character == ' ' && (e.stateMask & SWT.CTRL) != 0) {
					// Setting doit to false stops the space from being typed into the field before
					// the popup opens.
					e.doit = false;
					showPossibleCompletions();
				}
			}
		});
	}

	public void setProposalStrings(String[] proposals) {
		fProposals = proposals == null ? new String[0] : proposals;
	}

	/** offset の前の語(英数字と _ $ # ")。 */
	static String prefixOf(String text, int offset) {
		int start = offset;
		while (start > 0) {
			char c = text.charAt(start - 1);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#' && c != '"') {
				break;
			}
			start--;
		}
		return text.substring(start, offset);
	}

	class Processor implements ISubjectControlContentAssistProcessor {
		public ICompletionProposal[] computeCompletionProposals(IContentAssistSubjectControl control, int offset) {
			String prefix;
			try {
				// Only the text before the caret is fetched, so the offset passed to prefixOf is
				// that text's length. A bad location gives no proposals.
				prefix = prefixOf(control.getDocument().get(0, offset), offset);
			} catch (BadLocationException e) {
				return new ICompletionProposal[0];
			}
			List<ICompletionProposal> ret = new ArrayList<ICompletionProposal>();
			for (String s : fProposals) {
				// Upper-casing both sides makes the match ignore case. An empty prefix matches
				// every proposal.
				if (s.toUpperCase().startsWith(prefix.toUpperCase())) {
					// Replaces the typed prefix, which starts prefix.length() before the caret,
					// and puts the cursor after the inserted text. For example, "na" becomes
					// "NAME" with the cursor after E.
					ret.add(new CompletionProposal(s, offset - prefix.length(), prefix.length(), s.length()));
				}
			}
			return ret.toArray(new ICompletionProposal[ret.size()]);
		}

		public IContextInformation[] computeContextInformation(IContentAssistSubjectControl control, int offset) {
			return null;
		}

		/**
		 * The viewer-based methods return null; only the subject-control path above produces
		 * proposals.
		 */
		public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
			return null;
		}

		public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
			return null;
		}

		public char[] getCompletionProposalAutoActivationCharacters() {
			// Typing '.' starts auto activation, which opens proposals after the 300 ms delay.
			return new char[] { '.' };
		}

		public char[] getContextInformationAutoActivationCharacters() {
			return null;
		}

		public String getErrorMessage() {
			return null;
		}

		public IContextInformationValidator getContextInformationValidator() {
			return null;
		}
	}
}
