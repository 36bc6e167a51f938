/*
 * Holds the result column a link belongs to and whether it opens a pop-up. `execute` has an empty
 * body here, so calling it on this class does nothing.
 */
package hiro.yoshioka.sql.util;

import hiro.yoshioka.sdh.ResultSetDataHolder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LinkInfo {
	protected Log fLogger = LogFactory.getLog(this.getClass());
	
	public int colIdx ;
	public boolean doPopUp ;
	public LinkInfo(int colIdx) {
		this.colIdx = colIdx ;
	}
	
	@Override
	public String toString() {
		return "COLIDX:"+this.colIdx ;
	}
	
	public void execute(ResultSetDataHolder rdh, int row) {
		
	}
}
