/*
 * Runs JavaScript typed into the upper source viewer through the JDK script engine looked up by
 * the name "js", and shows what the script prints in the lower viewer. createPartControl builds
 * both viewers, each with a line-number ruler, and points the engine's output writer at a
 * StringWriter. exec clears that buffer, evaluates the whole input document, and copies the buffer
 * into the output document, so only the latest run's output is shown.
 */
package hiro.yoshioka.ui.view;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class RhinoView extends ViewPart {

	protected transient Log fLogger = LogFactory.getLog(this.getClass());

	public static final String ID = "RhinoViewID";

	SourceViewer inputViewer;
	SourceViewer outputView;

	ScriptEngineManager manager = new ScriptEngineManager();
	/**
	 * The engine is fetched once per view object and reused, so variables defined by one exec stay
	 * visible to the next.
	 */
	ScriptEngine engine = manager.getEngineByName("js");
	StringWriter writer;

	/**
	 * @return the inputViewer
	 */
	public SourceViewer getInputViewer() {
		return inputViewer;
	}

	/**
	 * @return the outputView
	 */
	public SourceViewer getOutputView() {
		return outputView;
	}

	@Override
	public void createPartControl(Composite parent) {
		CompositeRuler ruler = new CompositeRuler();
		ruler.addDecorator(0, new LineNumberRulerColumn());
		inputViewer = new SourceViewer(parent, ruler, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL);
		inputViewer.setDocument(new Document());

		ruler = new CompositeRuler();
		ruler.addDecorator(0, new LineNumberRulerColumn());
		outputView = new SourceViewer(parent, ruler, SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL);
		outputView.setDocument(new Document());

		// script output is collected here and shown in the output view
		writer = new StringWriter();
		// The writer is set here, so exec relies on createPartControl having run first.
		engine.getContext().setWriter(new PrintWriter(writer));

	}

	@Override
	public void setFocus() {
		inputViewer.getTextWidget().setFocus();
	}

	/**
	 * execute rhino(mozilla javascript) script.
	 */
	public void exec() {
		// The buffer is emptied so each run starts with empty output.
		writer.getBuffer().setLength(0);
		try {
			String script = inputViewer.getDocument().get();
			engine.eval(script);
		} catch (Exception e) {
			// A script error is printed to standard error only; output written before the error is
			// still shown below.
			e.printStackTrace();
		}
		System.out.println("writer=" + writer.toString());
		writer.flush();
		outputView.getDocument().set(writer.toString());
	}
}
