/*
 * Base for the diagram's connection edit parts; it installs an endpoint policy and a connection
 * policy, so a subclass that doesn't override createEditPolicies, or calls super, keeps both.
 */
package hiro.yoshioka.gef.part;

import hiro.yoshioka.gef.policy.MyConnectionEditPolicy;
import hiro.yoshioka.gef.policy.MyConnectionEndpointEditPolicy;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;

public abstract class MyAbstractConnectionEditPart extends AbstractConnectionEditPart
	{
		protected void createEditPolicies()
		{
			// The endpoint policy is registered under a plain string key; installing another
			// policy under the same key replaces this one.
			installEditPolicy("Connection Endpoint Policy", new MyConnectionEndpointEditPolicy());
			installEditPolicy(EditPolicy.CONNECTION_ROLE, new MyConnectionEditPolicy());
		}
	}
