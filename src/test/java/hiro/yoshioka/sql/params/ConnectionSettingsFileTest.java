/*
 * Builds one ConnectionSettingBean that holds a connection with credentials, an SSH tunnel name
 * and an access token, plus a matching SSHProperties entry. One test writes it with
 * SQLUtil2.saveXML and the other with FileUtil.save, and each reads the file back with the
 * matching reader. assertConnection checks that every credential and token field came back intact;
 * the binary test also checks the tunnel lookup and SSHProperties equality.
 */
package hiro.yoshioka.sql.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.sql.twitter.WolfAccessToken;
import hiro.yoshioka.sql.util.SQLUtil2;
import hiro.yoshioka.util.FileUtil;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Connection settings are saved as w_config/connections.def (serialized) and connections.def.xml
 * (XMLEncoder, the fallback read when the binary file cannot be read), as SQLServerThread does.
 */
public class ConnectionSettingsFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ConnectionSettingBean createSettings() {
		ConnectionSettingBean bean = new ConnectionSettingBean();
		ConnectionProperties p = new ConnectionProperties();
		p.setDisplayString("pg");
		p.setAuthenticate("test", "postgres", "secret");
		// The tunnel is referenced by name; getSSHProperties resolves it against the
		// definition_name of the SSHProperties added below.
		p.setSSHTunnelingDefine("tunnel");
		WolfAccessToken token = new WolfAccessToken();
		token.setToken("tk");
		token.setTokenSecret("ts");
		token.setUserId(42);
		p.setAccessToken(token);
		bean.addConnectionProperties(p);

		SSHProperties ssh = new SSHProperties();
		ssh.definition_name = "tunnel";
		ssh.hostname = "gate";
		ssh.username = "u";
		ssh.local_port = 15432;
		ssh.port_to_connect = 5432;
		bean.addSSHProperties(ssh);
		return bean;
	}

	private void assertConnection(ConnectionSettingBean loaded) {
		// The connection is found by its display string, so both readers have to keep it.
		ConnectionProperties p = loaded.getConnectionPropertiesByDisplay("pg");
		assertNotNull(p);
		assertEquals("test", p.getAuthenticate().db);
		assertEquals("postgres", p.getAuthenticate().getUser());
		assertEquals("secret", p.getAuthenticate().getPass());
		assertEquals("tk", p.getAccessToken().getToken());
		assertEquals("ts", p.getAccessToken().getTokenSecret());
		assertEquals(42, p.getAccessToken().getUserId());
	}

	@Test
	public void xmlFileKeepsConnectionsAndCredentials() throws Exception {
		File xml = new File(folder.getRoot(), "connections.def.xml");
		assertTrue(SQLUtil2.saveXML(xml, createSettings()));
		assertConnection((ConnectionSettingBean) SQLUtil2.readObjectXML(xml));
	}

	@Test
	public void binaryFileKeepsConnectionsAndTunnelDefinitions() throws Exception {
		File def = new File(folder.getRoot(), "connections.def");
		// FileUtil.save writes the serialized bean that SQLUtil2.readObject reads back.
		FileUtil.save(def, createSettings());
		ConnectionSettingBean loaded = (ConnectionSettingBean) SQLUtil2.readObject(def);
		assertConnection(loaded);

		// The tunnel is found through the connection's definition name; a copy of a definition is
		// the same tunnel key (SQLServerThread keeps open tunnels in a map keyed by it).
		SSHProperties ssh = loaded.getSSHProperties(loaded.getConnectionPropertiesByDisplay("pg"));
		assertEquals("gate", ssh.hostname);
		assertEquals(15432, ssh.local_port);
		// Only one tunnel was added, so the first element of the copied set is its copy.
		SSHProperties copy = loaded.getCloneSSHSet().iterator().next();
		assertEquals(ssh, copy);
		assertEquals(ssh.hashCode(), copy.hashCode());
		// Changing local_port makes the copy unequal, so local_port is part of equals.
		copy.local_port = 15433;
		assertTrue(!ssh.equals(copy));
	}
}
