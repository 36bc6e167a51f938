/*
 * Callback that receives the kind of change and the connection settings bean it applies to.
 */
package hiro.yoshioka.sql.params;

public interface IConnectionPropertiesChangeListener {

	public void changed(PropetiesChangeType pChangeType, ConnectionSettingBean pConnectionSettingBean);
	
}
