/*
 * Builds SQL content-assist proposals by merging JFace template proposals with proposals from the
 * active editor's parser. For each request, the caret's row and column are handed to the parser
 * and the parse is run. Then the last word before the caret is recorded, and each expected keyword
 * is sorted into either a matching stored template or the plain keyword list. The superclass then
 * calls getTemplates, which filters the collected templates by that last word. The parser's
 * proposals are appended after the template ones. The preparation must run before the superclass
 * call, because getTemplates reads the fields it fills.
 */
package hiro.yoshioka.sql.ui.editor;

import hiro.yoshioka.ast.sql.RowColumn;
import hiro.yoshioka.ast.sql.util.ASTProposalableAssist;
import hiro.yoshioka.ast.sql.util.IProposalableParserUtil;
import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.wolfdbmanager.Application;
import hiro.yoshioka.wolfdbmanager.resource.ImageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationPresenter;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateCompletionProcessor;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;

public class SQLCompletionProcessorUsingAST extends TemplateCompletionProcessor implements
		ISQLTemplateContext {

	private Log fLogger=LogFactory.getLog(getClass());
	/**
	 * Parser proposals from the latest request; cleared and refilled on every
	 * computeCompletionProposals call.
	 */
	protected Vector _proposalsList = new Vector();

	protected IContextInformationValidator fValidator = new Validator();

	private TemplateStore _templateStore;

	private static final Template[] DEFAULT_TEMPLATE = new Template[0];
	/**
	 * Templates whose upper-cased name equals an expected keyword, added by hasTemplate during the
	 * latest request and read by getTemplates.
	 */
	private List fExpectedTemplateList = new ArrayList();
	private List expectedListInTokenManager = new ArrayList();
	/**
	 * Last word before the caret as reported by the parser, used as the prefix filter in
	 * getTemplates.
	 */
	String fBackString;

	private void initialComputeCompletionProposals(
			ITextViewer viewer,
			int documentOffset) {

		expectedListInTokenManager.clear();
		_proposalsList.clear();
		try {


			IProposalableParserUtil util = Application
					.getActiveSQLEditor().getUtil(true);

			StyledText stext = viewer.getTextWidget();
			int line_num = stext.getLineCount();

			// column of the caret within its line
			int line_offset = 0;
			// Each line that starts at or before the caret overwrites line_offset with the caret
			// minus that line's start, and the first line starting after the caret ends the loop.
			// With lines starting at 0 and 10 and the caret at 13, the values are 13 and then 3,
			// so the column is 3.
			for (int i = 0; i < line_num; i++) {
				int first_offset = stext.getOffsetAtLine(i);

				if (stext.getCaretOffset() - first_offset < 0)
					break;
				line_offset = stext.getCaretOffset() - first_offset;
			}
			// Both values are one-based: getLineAtOffset counts from zero, so the caret above
			// yields RowColumn(2, 4).
			RowColumn p=new RowColumn(stext.getLineAtOffset(stext.getCaretOffset()) + 1,
					line_offset + 1);
			// The position is set before parse is called, and the assist and back word are read
			// only after it.
			util.setRowColumn(p);
			util.parse();

			ASTProposalableAssist assist=util.getASTProposalableAssist();
			this.fBackString=util.getBackWord().getLastWord();

			this.fExpectedTemplateList.clear();

			// Keywords matching a template are recorded by hasTemplate as templates; only the
			// remaining ones go to expectedListInTokenManager.
			String[] keys = assist.getKeyWords(util.getBackWord());

			for (int i = 0; i < keys.length; i++) {

				String keyword = keys[i];


				 if(!this.hasTemplate(keyword))this.expectedListInTokenManager
				 .add(keyword);
			}

			_proposalsList.addAll(assist.getProposalList());
			viewer.getTextWidget().redraw();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares each stored template's upper-cased name to the keyword exactly, so a lower-case
	 * keyword never matches. Every match is appended to fExpectedTemplateList. With no store set,
	 * the result is false and nothing is added.
	 */
	private boolean hasTemplate(String keyword) {
		if(this._templateStore==null)return false;
		Template[] expectedTemplates = this._templateStore.getTemplates();
		boolean ret = false;
		for (int i = 0; i < expectedTemplates.length; i++) {
			if (expectedTemplates[i].getName().toUpperCase().equals(keyword)) {
				this.fExpectedTemplateList.add(expectedTemplates[i]);
				ret = true;
			}

		}
		return ret;
	}


	/**
	 * Returns the template proposals first, then the parser proposals in list order, in an array
	 * sized for both. For example, 2 templates and 3 parser proposals give 5 entries, with the
	 * parser ones at indexes 2 to 4.
	 */
	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer,
			int offset) {
		this.initialComputeCompletionProposals(viewer, offset);
		// Called after the preparation step because getTemplates depends on fExpectedTemplateList
		// and fBackString from this request.
		ICompletionProposal[] templats=super.computeCompletionProposals(viewer, offset);
		ICompletionProposal[] ret = new ICompletionProposal[templats.length+this._proposalsList.size()];
		int i;
		for(i=0;i<templats.length;i++){
			ret[i]=templats[i];
		}
		Iterator ite = this._proposalsList.iterator();
		while (ite.hasNext()) {
			ret[i] = (ICompletionProposal) ite.next();
			i++;
		}
		return ret;
	}

	/**
	 * Typing '.' triggers completion when auto activation is enabled.
	 */
	public char[] getCompletionProposalAutoActivationCharacters() {
		return new char[] { '.' };
	}

	public String getErrorMessage() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return fValidator;
	}

	/**
	 * Context information counts as valid from one past the computed start up to the install
	 * position. After install at 20 with a 5-character display string, the start is 15, so
	 * positions 16 to 20 are valid.
	 */
	protected class Validator implements IContextInformationValidator,
			IContextInformationPresenter {

		private int textStartPos;

		private int textEndPos;

		public void install(IContextInformation info, ITextViewer viewer,
				int documentPosition) {
			textEndPos = documentPosition;
			textStartPos = documentPosition
					- info.getInformationDisplayString().length();
		}

		public boolean isContextInformationValid(int documentPosition) {
			if (documentPosition - textStartPos > 0
					&& documentPosition <= textEndPos) {
				return true;
			} else {
				return false;
			}
		}

		public boolean updatePresentation(int documentPosition,
				TextPresentation presentation) {
			// Clears all styling; returning true reports that the presentation changed.
			presentation.clear();
			return true;
		}
	}

	public void setTemplateStore(TemplateStore store) {
		this._templateStore = store;
	}
	/**
	 * Ignores contextTypeId and returns only templates collected in the latest request whose names
	 * pass StringUtil.isIgnoreCaseStartsWith against fBackString. Without a store, it returns the
	 * shared empty array.
	 */
	protected Template[] getTemplates(String contextTypeId) {
		System.out.println("getTemplates "+contextTypeId+"/"+this.fExpectedTemplateList);
		if (this._templateStore != null) {
			ArrayList retList = new ArrayList();
			for (int i = 0; i < this.fExpectedTemplateList.size(); i++) {
				Template template=(Template)this.fExpectedTemplateList.get(i);
				System.out.println("template search.. "
						+ template.getName()+"/"+this.fBackString);
				if (StringUtil.isIgnoreCaseStartsWith(template.getName(),
						this.fBackString)) {
					retList.add(template);
				}
			}
			return (Template[]) retList.toArray(new Template[retList.size()]);
		} else {
			System.out.println("template matching fault.........");
			return DEFAULT_TEMPLATE;

		}
	}

	/**
	 * A new context type with id "ANYTHING" is built on each call, carrying cursor, line
	 * selection, time and word selection resolvers, so templates can use those variables.
	 */
	protected TemplateContextType getContextType(ITextViewer viewer,
			IRegion region) {
		 TemplateContextType ret =null;
		 ret =new TemplateContextType("ANYTHING");
	        ret.addResolver(new GlobalTemplateVariables.Cursor());
	        ret.addResolver(new GlobalTemplateVariables.LineSelection());
	        ret.addResolver(new GlobalTemplateVariables.Time());
	        ret.addResolver(new GlobalTemplateVariables.WordSelection());
	        return ret;
	}
	protected Image getImage(Template template) {
		// The image is shared and reused on every call.
		return ImageManager.getImage("action/edit_sql.png");
	}



}
