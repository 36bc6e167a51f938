/*
 * Configures the SQL source viewer with the following: one scanner-based damager/repairer for
 * highlighting the default content type; a content assistant, enabled by preferences, around one
 * shared completion processor; hovers; and indent and tab settings. The color provider passed in
 * is shared with the scanner and also supplies the assist popup background.
 * setConnectionProperties forwards to the same scanner.
 */
package hiro.yoshioka.sql.ui.editor;

import hiro.yoshioka.preferences.PreferenceUtil;
import hiro.yoshioka.sql.params.ConnectionProperties;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.RGB;

public class SQLSourceViewerConfiguration extends SourceViewerConfiguration {

	/**
	 * One processor per configuration, both returned by the getter and registered with each
	 * assistant. A template store set through the getter therefore reaches completion.
	 */
	SQLCompletionProcessorUsingAST _myProcessor = new SQLCompletionProcessorUsingAST();


	protected SQLColorProvider _sqlColorProvider;
	private SQLCodeScanner _sqlCodeScanner;

	public SQLCompletionProcessorUsingAST getSQLCompletionProcessor(){
		return this._myProcessor;
	}


	/**
	 * The scanner is built once here, and every reconciler created later reuses it.
	 */
	public SQLSourceViewerConfiguration(SQLColorProvider colors) {
		this._sqlColorProvider = colors;
		_sqlCodeScanner = new SQLCodeScanner(colors);
	}

	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
		return new SQLAnnotationHover();
	}

	/**
	 * Nine content types are listed, but only the default type is given a damager/repairer and an
	 * assist processor.
	 */
	public String[] getConfiguredContentTypes(ISourceViewer sourceviewer) {
		return new String[] {
				IDocument.DEFAULT_CONTENT_TYPE,
				"__sql_stringfunction", "__sql_systemfunction",
				"__sql_timedatefunction", "__sql_string",
				"__sql_default", "__sql_number",
				"__sql_singleline_comment","__sql_multiline_comment" };
	}

	/**
	 * Returns null when the activation preference is off, leaving the viewer without content
	 * assist. Each call otherwise adds another verify listener to the text widget.
	 */
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		if(!PreferenceUtil.getBoolean("BOOLEAN_CONTENT_ASSIST_ACTIVATION")){
			return null;
		}
		final ContentAssistant assistant = new ContentAssistant();
		assistant.setContentAssistProcessor(this._myProcessor,
				IDocument.DEFAULT_CONTENT_TYPE);
		assistant.enableAutoActivation(PreferenceUtil.getBoolean("BOOLEAN_CONTENT_ASSIST_AUTO_ACTIVATION"));
		assistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
		assistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
		assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
		// The background color comes from the provider's cache and is released only by its
		// dispose.
		assistant.setContextInformationPopupBackground(this._sqlColorProvider
				.getColor(new RGB(0x96, 0xFA, 0)));
		// Ctrl+Space opens the completion proposals
		sourceViewer.getTextWidget().addVerifyKeyListener(new VerifyKeyListener(){
			public void verifyKey(VerifyEvent event) {
				// stateMask must equal exactly CONTROL, so Space with Ctrl plus another modifier
				// does not open proposals.
				if(event.stateMask==SWT.CONTROL&&event.character==' ')assistant.showPossibleCompletions();
			}
			
		});
		return assistant;
	}

	public String[] getIndentPrefixes(ISourceViewer sourceViewer,
			String contentType) {
		return new String[] { "\t", "    " };
	}

	public IPresentationReconciler getPresentationReconciler(
			ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		// One object serves as both damager and repairer, so the scanner's tokens decide which
		// text is re-colored and how.
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(this._sqlCodeScanner);
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
		return reconciler;
	}

	public int getTabWidth(ISourceViewer sourceViewer) {
		return 4;
	}

	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		return new SQLTextHover();
	}

	/**
	 * Relies on the scanner created in the constructor and passes it the shared color provider
	 * along with the properties.
	 */
	public void setConnectionProperties(
			ConnectionProperties myConnectionPropeteis){
		this._sqlCodeScanner.setConnectionProperties(this._sqlColorProvider,myConnectionPropeteis);
	}


}
