/*
 * Holds the saved connection setup: an ordered list of connection definitions looked up by display
 * string, SSH definitions keyed by name, and a set of JDBC driver file paths. The bean is
 * serializable. Many methods first swap a null connectionList for an empty one, because
 * setConnectionList can leave it null. getLocalHsqlServerConnection checks for an entry with the
 * fixed local HSQL display string. If that entry is missing, or has no user, it creates a fresh
 * one and appends it. getCloneConnectionList and getCloneSSHSet hand out copies, while
 * changeConnectionProperties and chageSSHProperties replace the whole contents.
 */
package hiro.yoshioka.sql.params;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.HSQL;
import hiro.yoshioka.util.StringUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectionSettingBean implements Serializable {

	private static final long serialVersionUID = 5792695663300493365L;

	/**
	 * Insertion-ordered, so a repeated path is kept once, at the place where it was first added.
	 */
	private Set<String> jdbcDriverFilePathSet = new LinkedHashSet<String>();

	/**
	 * Order matters here, because a lookup by display string returns the first match. It can be
	 * null after setConnectionList, which is why so many methods rebuild it before use.
	 */
	private List<ConnectionProperties> connectionList = new ArrayList<ConnectionProperties>();
	
	/**
	 * Keyed by each definition's own name. Re-adding a name replaces the value but keeps the key's
	 * original position.
	 */
	private Map<String, SSHProperties> sshMap = new LinkedHashMap<String, SSHProperties>();

	/**
	 * Display string that marks the built-in local HSQL entry. Finding, removing and creating that
	 * entry all go by this value.
	 */
	private final static String LOCAL_HSQL_SERVER_DISP = "LocalHsqlServer";

	/**
	 * Transient, so it is null after deserialization until readObject sets it again.
	 */
	protected transient Log log = LogFactory.getLog(getClass());

	/**
	 * Three cases. If no entry has the local display string, one is created and then looked up
	 * again. If the entry has no authenticate or an empty user, the first match is removed, a new
	 * one is appended, and the lookup is repeated. Otherwise the existing entry is returned
	 * unchanged.
	 */
	public ConnectionProperties getLocalHsqlServerConnection() {
		final ConnectionProperties hsqlConnection = getConnectionPropertiesByDisplay(LOCAL_HSQL_SERVER_DISP);
		if (hsqlConnection == null) {
			createLocalHsqlServerConnetionDefinition();
			return getConnectionPropertiesByDisplay(LOCAL_HSQL_SERVER_DISP);
		} else {
			final DBUserPass du = hsqlConnection.getAuthenticate();
			if (du == null || StringUtil.isEmpty(du.getUser())) {
				removeLocalHsqlServerConnectionDefinition();
				createLocalHsqlServerConnetionDefinition();
				return getConnectionPropertiesByDisplay(LOCAL_HSQL_SERVER_DISP);
			} else {
				return hsqlConnection;
			}
		}
	}

	public void createLocalHsqlServerConnetionDefinition() {
		final ConnectionProperties hsql = new ConnectionProperties();
		hsql.setURLString(HSQL.getSuggestURL());
		hsql.setAuthenticate(null, "sa", null);
		hsql.setHost("127.0.0.1:9003");
		hsql.setDisplayString(LOCAL_HSQL_SERVER_DISP);
		hsql.setSerializableDBRoot(true);
		hsql.setDriverName(DatabaseType.HSQL.getDriverName());
		hsql.setCaptureResourceAfterTheConnectProcess(true);
		// Goes to standard error, not to the log.
		System.err.println("createLocalHsqlServerConnetionDefinition " + hsql);
		if (connectionList == null) {
			connectionList = new ArrayList<ConnectionProperties>();
		}
		connectionList.add(hsql);
	}

	/**
	 * Removes only the first entry whose display string matches. A null list is replaced by an
	 * empty one and nothing is removed. Breaking right after the removal keeps the loop from
	 * running on shifted indexes.
	 */
	private void removeLocalHsqlServerConnectionDefinition() {
		if (connectionList == null) {
			connectionList = new ArrayList<ConnectionProperties>();
			return;
		}
		Long removeKey = null;
		for (int i = 0; i < connectionList.size(); i++) {
			final ConnectionProperties p = connectionList.get(i);
			// Calls equals on each entry's display string, so an entry whose display string is
			// null throws here.
			if (p.getDisplayString().equals(LOCAL_HSQL_SERVER_DISP)) {
				connectionList.remove(i);
				break;
			}
		}
	}

	/**
	 * Linear scan that returns the first match. A miss logs a warning with the list size and the
	 * requested string, then returns null. A null list returns null without logging.
	 */
	public ConnectionProperties getConnectionPropertiesByDisplay(String displayString) {
		if (connectionList == null) {
			return null;
		}
		for (final ConnectionProperties p : connectionList) {
			if (p.getDisplayString().equals(displayString)) {
				return p;
			}
		}
		log.warn(String.format("mapSize[%d] DisplayString[%s] return null", connectionList.size(), displayString));
		return null;
	}

	/**
	 * Returns the field itself, so changes a caller makes to this list are changes to the bean.
	 */
	public List<ConnectionProperties> getConnectionList() {
		return connectionList;
	}

	public void setConnectionList(List<ConnectionProperties> pConnectionMap) {
		this.connectionList = pConnectionMap;
	}

	/**
	 * Appends with no duplicate check on display string. It throws if the list is null.
	 */
	public void addConnectionProperties(ConnectionProperties properties) {
		connectionList.add(properties);
	}
	
	/**
	 * The key comes from getDefinition_name, so a later definition with the same name replaces the
	 * earlier one.
	 */
	public void addSSHProperties(SSHProperties ssh_properties) {
		this.sshMap.put(ssh_properties.getDefinition_name(), ssh_properties);
	}
	
	
	public SSHProperties getSSHProperties(String ssh_define_name) {
		return this.sshMap.get(ssh_define_name);
	}

	/**
	 * Resolves through the connection's tunnelling definition name. It gives null when no SSH
	 * definition has that name.
	 */
	public SSHProperties getSSHProperties(ConnectionProperties properties) {
		return getSSHProperties(properties.getSSHTunnelingDefine());
	}

	/**
	 * Clears the connected flag on each entry that getConnectedConnectionSet reports as connected.
	 */
	public void initConnectionStatus() {
		for (final ConnectionProperties p : getConnectedConnectionSet()) {
			p.setConnected(false);
		}
	}

	/**
	 * Clears the existing list object and refills it in the collection's iteration order.
	 * References already obtained from getConnectionList therefore see the new contents.
	 */
	public boolean changeConnectionProperties(Collection<ConnectionProperties> pNewPropSet) throws IOException {
		if(connectionList == null){
			connectionList = new ArrayList<ConnectionProperties>();
		}
		final boolean ret = false;
		connectionList.clear();
		for (final ConnectionProperties target : pNewPropSet) {
			addConnectionProperties(target);
		}
		return ret;
	}
	
	/**
	 * Builds a new list of the entries whose isConnected is true. An empty source returns the
	 * shared immutable empty list instead, so callers must not add to the result.
	 */
	public List<ConnectionProperties> getConnectedConnectionSet() {
		if(connectionList == null){
			connectionList = new ArrayList<ConnectionProperties>();
		}
		if (connectionList.size() == 0) {
			return Collections.EMPTY_LIST;
		}
		List<ConnectionProperties> ret = new ArrayList<ConnectionProperties>();
		for (final ConnectionProperties p : connectionList) {
			if (p.isConnected()) {
				ret.add(p);
			}
		}
		return ret;
	}

	/**
	 * Mirror of getConnectedConnectionSet for entries not connected, with the same immutable empty
	 * result on an empty list.
	 */
	public List<ConnectionProperties> getDisConnectedConnectionSet() {
		if(connectionList == null){
			connectionList = new ArrayList<ConnectionProperties>();
		}
		if (connectionList.size() == 0) {
			return Collections.EMPTY_LIST;
		}
		List<ConnectionProperties> ret = new ArrayList<ConnectionProperties>();
		for (final ConnectionProperties p : connectionList) {
			if (!p.isConnected()) {
				ret.add(p);
			}
		}
		return ret;
	}

	/**
	 * Gives the display strings in list order, one per entry, duplicates included.
	 */
	public String[] getDisplayStrings() {
		if(connectionList == null){
			connectionList = new ArrayList<ConnectionProperties>();
		}
		final List<String> retList = new ArrayList<String>();
		for (final ConnectionProperties p : getConnectionList()) {
			retList.add(p.getDisplayString());
		}
		return retList.toArray(new String[retList.size()]);
	}

	public Set<String> getJdbcDriverFilePathSet() {
		return jdbcDriverFilePathSet;
	}

	public void setJdbcDriverFilePathSet(Set<String> jdbcDriverFilePathSet) {
		this.jdbcDriverFilePathSet = jdbcDriverFilePathSet;
	}

	/**
	 * Clears the current set in place, then adds each path. A null array leaves the set empty, and
	 * a path given twice is stored once.
	 */
	public void setJdbcDriverFilePathSet(String[] listFiles) {
		jdbcDriverFilePathSet.clear();
		if (listFiles == null) {
			return;
		}
		for (final String file : listFiles) {
			jdbcDriverFilePathSet.add(file);
		}
	}

	/**
	 * Prints the driver paths, the entry count, and one line per entry. A null list gives a single
	 * line with no entries.
	 */
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		if (connectionList != null) {
			buf.append(String.format("JAR_FILE[%s] ConnectionProperties size [%d]%n", jdbcDriverFilePathSet,
					connectionList.size()));
			for (final ConnectionProperties con : connectionList) {
				buf.append(String.format("  %s%n", con));
			}
		} else {
			buf.append(String.format("JAR_FILE[%s] ConnectionProperties is nothing...", jdbcDriverFilePathSet));
		}
		return buf.toString();
	}

	/**
	 * Returns a new list holding one clone per entry, in list order. Adding to or removing from
	 * the result does not touch this bean's list.
	 */
	public List<ConnectionProperties> getCloneConnectionList() {
		if(connectionList == null){
			connectionList = new ArrayList<ConnectionProperties>();
		}
		log.debug("conMap=" + connectionList);
		List<ConnectionProperties> ret = new ArrayList<ConnectionProperties>();
		for (final ConnectionProperties set : connectionList) {
			final ConnectionProperties clone = (ConnectionProperties) set.clone();
			log.debug("add:" + clone + "/ " + clone.getCreated());
			ret.add(clone);
		}
		log.debug("ret size=" + ret.size());
		return ret;
	}

	/**
	 * Clones each SSH definition in map order into an insertion-ordered set. A
	 * CloneNotSupportedException from any clone propagates and no set is returned.
	 */
	public Collection<SSHProperties> getCloneSSHSet() throws CloneNotSupportedException {
		log.debug("conMap=" + connectionList);
		Set<SSHProperties> ret = new LinkedHashSet<>();
		for (final SSHProperties set : sshMap.values()) {
			final SSHProperties clone = (SSHProperties) set.clone();
			ret.add(clone);
		}
		log.debug("ret size=" + ret.size());
		return ret;
	}

	/**
	 * The log is recreated before the fields are read, since the transient field comes back null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		log = LogFactory.getLog(getClass());
		in.defaultReadObject();
	}

	/**
	 * True when some entry has this display string. A miss also logs a warning through the lookup.
	 */
	public boolean isDefinedDisplayOf(String displayName) {
		if (getConnectionPropertiesByDisplay(displayName) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when an entry with this name exists and its created value differs from that of the
	 * given properties, meaning the name belongs to another entry. Example: checking an entry
	 * against its own display string gives false. A null argument or no match also gives false.
	 */
	public boolean isDefinedDisplayOf(String displayName, ConnectionProperties fConnectionProperties) {
		ConnectionProperties p = getConnectionPropertiesByDisplay(displayName);
		if (p != null && fConnectionProperties != null) {
			if (p.getCreated() != fConnectionProperties.getCreated()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Empties the map, then adds each definition in turn, so among definitions that share a name
	 * the last one stays.
	 */
	public void chageSSHProperties(Collection<SSHProperties> newSSHProperties) {
		this.sshMap.clear();
		for(SSHProperties p : newSSHProperties) {
			addSSHProperties(p);
		}
	}

}
