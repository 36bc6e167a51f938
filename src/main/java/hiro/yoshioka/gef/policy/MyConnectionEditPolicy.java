package hiro.yoshioka.gef.policy;

import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;

/**
 * コネクションエンドポイント保持のエディットポリシーです。
 * 
 */
public class MyConnectionEditPolicy extends ConnectionEndpointEditPolicy {

}
