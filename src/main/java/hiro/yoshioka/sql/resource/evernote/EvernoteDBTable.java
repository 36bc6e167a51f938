/*
 * A notebook table that carries its GUID and notebook kind, and for linked notebooks the
 * referenced GUID and the shard id. setUserName and setUri do not use fields: they store their
 * values as named display properties through setPropertyValue, after passing them through
 * StringUtil.nvl.
 */
package hiro.yoshioka.sql.resource.evernote;

import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.util.StringUtil;

/**
 * Evernoteのノートブックを表すテーブルです。<br>
 * リンクされたノートブックは、所有者のシャード(sharedId)にある参照先ノートブック(refferencedGuid)を指します。
 */
public class EvernoteDBTable extends DBTable {
	private static final long serialVersionUID = -3336567252876609803L;

	/**
	 * The kind is fixed at construction, while the GUIDs and the shard id are set afterwards
	 * through their setters.
	 */
	private final EvernoteTableType fEvernoteTableType;

	private String fGuid;

	private String fRefferencedGuid;

	private String fSharedId;

	public EvernoteDBTable(EvernoteDBSchema schema, EvernoteTableType tableType) {
		super(schema);
		fEvernoteTableType = tableType;
	}

	public EvernoteTableType getEvernoteTableType() {
		return fEvernoteTableType;
	}

	public String getGuid() {
		return fGuid;
	}

	public void setGuid(String guid) {
		fGuid = guid;
	}

	public String getRefferencedGuid() {
		return fRefferencedGuid;
	}

	public void setRefferencedGuid(String refferencedGuid) {
		fRefferencedGuid = refferencedGuid;
	}

	public String getSharedId() {
		return fSharedId;
	}

	public void setSharedId(String sharedId) {
		fSharedId = sharedId;
	}

	/**
	 * 所有者のユーザー名(プロパティuserNameに表示用として保持)
	 */
	public void setUserName(String userName) {
		setPropertyValue("userName", StringUtil.nvl(userName));
	}

	/**
	 * 共有URI(プロパティuriに表示用として保持)
	 */
	public void setUri(String uri) {
		setPropertyValue("uri", StringUtil.nvl(uri));
	}
}
