/*
 * Abstract base for items that render themselves as HTML, sharing one package-visible text field
 * that setCharactor fills and subclasses read when they render.
 */
package hiro.yoshioka.sql.notes.ddl;

import hiro.yoshioka.sdh.ResultSetDataHolder;

import java.io.File;
import java.io.Serializable;

public abstract class PardefElement implements Serializable{

	private static final long serialVersionUID = 5134968253707822866L;
	String charactors;

	abstract public String toHtmlString( final ResultSetDataHolder rdh, final int row, final File imgDir);

	public void setCharactor(final String charctors){
		this.charactors = charctors;
	}

	public abstract String itemToHtmlString();


}
