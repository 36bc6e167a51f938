// Stand-in for the Eclipse Zest library, which cannot be had here; written from this project's callers.
package org.eclipse.zest.layouts.dataStructures;

import org.eclipse.zest.layouts.LayoutEntity;

/**
 * An entity as a layout algorithm is handed it.
 */
public class InternalNode {

	private final LayoutEntity fEntity;

	public InternalNode(LayoutEntity entity) {
		fEntity = entity;
	}

	public LayoutEntity getLayoutEntity() {
		return fEntity;
	}
}
