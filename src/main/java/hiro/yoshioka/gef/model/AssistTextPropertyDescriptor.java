/*
 * Property-sheet text editor with completion of column names. createPropertyEditor builds a
 * TextCellEditor, passes on any validator, and attaches a ContentProposalAdapter opened with
 * Ctrl+Space. Its provider takes the word before the caret, matches it against the proposals
 * ignoring case, and offers only the missing characters, which PROPOSAL_INSERT inserts at the
 * caret.
 */
package hiro.yoshioka.gef.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * カラム名の入力補完(Ctrl+Space)が付いたテキストのプロパティ。
 */
public class AssistTextPropertyDescriptor extends TextPropertyDescriptor {

	private final String[] fProposals;

	/**
	 * @param table プロパティを持つテーブル
	 * @param id プロパティID
	 * @param displayName 表示名
	 * @param proposals 補完候補(カラム名)
	 */
	public AssistTextPropertyDescriptor(Table table, Object id, String displayName, String[] proposals) {
		super(id, displayName);
		fProposals = proposals;
	}

	public CellEditor createPropertyEditor(Composite parent) {
		TextCellEditor editor = new TextCellEditor(parent);
		if (getValidator() != null) {
			editor.setValidator(getValidator());
		}
		ContentProposalAdapter adapter = new ContentProposalAdapter(editor.getControl(), new TextContentAdapter(),
				new IContentProposalProvider() {
					public IContentProposal[] getProposals(String contents, int position) {
						// カーソル直前の単語で始まるカラム名を、単語の残りとして補う
						String head = contents.substring(0, position);
						int start = head.length();
						// The word is the run of letters, digits and underscores before the caret;
						// an empty word matches every proposal, which is then inserted whole.
						while (start > 0 && (Character.isLetterOrDigit(head.charAt(start - 1)) || head.charAt(start - 1) == '_')) {
							start--;
						}
						String word = head.substring(start).toUpperCase();
						List<IContentProposal> ret = new ArrayList<IContentProposal>();
						for (String p : fProposals) {
							if (p.toUpperCase().startsWith(word)) {
								ret.add(new ContentProposal(p.substring(word.length()), p, null));
							}
						}
						return ret.toArray(new IContentProposal[ret.size()]);
					}
				}, KeyStroke.getInstance(org.eclipse.swt.SWT.CTRL, ' '), null);
		adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_INSERT);
		return editor;
	}
}
