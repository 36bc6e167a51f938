/*
 * Turns a StringRecordDataHolder input into one element per row, in holder order, handing out the
 * holder's own row arrays. Any other input yields no elements, and the viewer hooks keep no state.
 */
package hiro.yoshioka.sdh;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * StringRecordDataHolder の行(行番号列を含む StringRecordData[])を要素にする ContentProvider です。
 */
public class RDHTableContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		if (!(inputElement instanceof StringRecordDataHolder)) {
			return new Object[0];
		}
		StringRecordDataHolder holder = (StringRecordDataHolder) inputElement;
		Object[] ret = new Object[holder.getRowCount()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = holder.getStringRecordRow(i);
		}
		return ret;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
