// Stand-in for the Eclipse Zest library, which cannot be had here; written from this project's callers.
package org.eclipse.zest.core.widgets;

/**
 * What a node is created in. Only {@link Graph} is a container here.
 */
public interface IContainer {
}
