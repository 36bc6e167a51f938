/*
 * Serializable, cloneable tunnel definition with public fields. equals compares all seven fields,
 * using String.valueOf so that two null Strings compare as equal ("null"). hashCode uses only the
 * name, host and local port, which any two equal objects share.
 */
package hiro.yoshioka.sql.params;

import java.io.Serializable;

/**
 * SSHトンネル接続定義です。接続定義からは定義名(definition_name)で参照されます。<br>
 * トンネルはローカルのlocal_portをSSHサーバー側の127.0.0.1:port_to_connectへ転送します。
 * 同じ値を持つ定義は等しいものとして扱います(トンネルの管理キー)。
 */
public class SSHProperties implements Serializable, Cloneable {
	private static final long serialVersionUID = -6320880871377129304L;

	public String definition_name = "";
	public String hostname = "";
	public int ssh_port = 22;
	public String username = "";
	public String password = "";
	public int local_port;
	public int port_to_connect;

	public String getDefinition_name() {
		return definition_name;
	}

	/**
	 * 例: "pg-tunnel[scott@db.example:22 L:15432->5432]"
	 */
	public String getShortInformation() {
		return String.format("%s[%s@%s:%d L:%d->%d]", definition_name, username, hostname, ssh_port, local_port,
				port_to_connect);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies each field, so the copy shares the String references and copies the
		// int ports.
		return super.clone();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SSHProperties)) return false;
		SSHProperties p = (SSHProperties) o;
		return String.valueOf(definition_name).equals(String.valueOf(p.definition_name))
				&& String.valueOf(hostname).equals(String.valueOf(p.hostname)) && ssh_port == p.ssh_port
				&& String.valueOf(username).equals(String.valueOf(p.username))
				&& String.valueOf(password).equals(String.valueOf(p.password)) && local_port == p.local_port
				&& port_to_connect == p.port_to_connect;
	}

	@Override
	public int hashCode() {
		// e.g. name "t", host "h" and local_port 5 give "t".hashCode()*31 + "h".hashCode() + 5;
		// int overflow only wraps.
		return String.valueOf(definition_name).hashCode() * 31 + String.valueOf(hostname).hashCode() + local_port;
	}
}
