/*
 * Composite of radio buttons, one per entry of kind, that remembers the label of the last selected
 * choice. Every button reports to this object's widgetSelected, which scans all buttons and stores
 * the label of the checked one. setLastSelectedString goes the other way: it stores a label and
 * checks the button whose text matches. One static GridLayout, with a column per kind, is shared
 * by every instance.
 */
package hiro.yoshioka.preferences;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class TripleRadioComposite extends Composite implements SelectionListener {
	static final String[]	kind			= { "None", "Black", "White",
			"Red"								};
	/**
	 * Equal-width columns, one per label, e.g. four columns for the four entries of kind.
	 */
	static GridLayout		MYLAYOUT		= new GridLayout(kind.length, true);
	/**
	 * The buttons are held in an array per instance, one entry per kind.
	 */
	Button[]				bt				= new Button[kind.length];
	String					lastSelectedString	= "";
	static
	{
		MYLAYOUT.horizontalSpacing = 1;
		MYLAYOUT.verticalSpacing = 0;
	}

	TripleRadioComposite(Composite c) {
		super(c, SWT.BORDER);
		c.setBackground(ColorConstants.orange);
		this.setLayout(MYLAYOUT);
		for (int i = 0; i < kind.length; i++) {
			bt[i] = new Button(c, SWT.RADIO);
			bt[i].setText(kind[i]);
			bt[i].addSelectionListener(this);
		}

	}

	public String getLastSelectedString() {
		return lastSelectedString;
	}

	public void setLastSelectedString(String lastSelectedString) {
		this.lastSelectedString = lastSelectedString;
		for (int i = 0; i < kind.length; i++) {
			// A string matching no label is still stored, but no button is checked.
			if (kind[i].equals(lastSelectedString)) {
				bt[i].setSelection(true);
			}
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		for (int i = 0; i < kind.length; i++) {
			if (bt[i].getSelection()) {
				lastSelectedString = kind[i];
			}
		}
	}
}
