/*
 * Pairs a fixed bind position with a value. The position is final, while the value can be set
 * later or replaced.
 */
package hiro.yoshioka.sql.params;

import hiro.yoshioka.sdh.BindObject;

public class Parameter{
	public final int index;
	public BindObject value;

	public Parameter(int index){
		this.index = index;
	}

	public Parameter(int index,BindObject f){
		this(index);
		this.value = f;
	}

}
