// Stand-in for the Eclipse Zest library, which cannot be had here; written from this project's callers.
package org.eclipse.zest.layouts.dataStructures;

/**
 * A directed link between two nodes as a layout algorithm is handed it.
 */
public class InternalRelationship {

	private final InternalNode fSource;
	private final InternalNode fDestination;
	private final double fWeight;

	public InternalRelationship(InternalNode source, InternalNode destination, double weight) {
		fSource = source;
		fDestination = destination;
		fWeight = weight;
	}

	public InternalNode getSource() {
		return fSource;
	}

	public InternalNode getDestination() {
		return fDestination;
	}

	public double getWeight() {
		return fWeight;
	}
}
