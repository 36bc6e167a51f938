/*
 * Base for the Notes tasks: the constructor takes host and credentials from the connection
 * properties, and subclasses then call initClass and createSession before any database or view
 * lookup. initClass loads the Notes factory class through the ClassManager, createSession opens a
 * session with it, and the lookup helpers resolve a schema's server and file path into a database
 * and a table name into a view. Subclasses own the session and must recycle it.
 */
package hiro.yoshioka.sql.notes;

import hiro.yoshioka.classmanager.ClassManager;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.notes.reflect.WolfDatabase;
import hiro.yoshioka.sql.notes.reflect.WolfSession;
import hiro.yoshioka.sql.notes.reflect.WolfView;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.DBUserPass;
import hiro.yoshioka.sql.resource.INameFamily;

import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Notes(Domino)に接続して処理するRunnerの基底です。<br>
 * Notes APIはClassManagerに加えたNotes.jar(NCSO.jar)からリフレクションで使います。
 * 接続先は接続定義のホスト(空ならローカル)、ユーザーとパスワードは接続定義の認証情報です。
 */
public abstract class AbsNotesRunner {
	/**
	 * Named after the concrete subclass, since getClass() runs on the actual instance.
	 */
	protected Log fLogger = LogFactory.getLog(getClass());

	/** 結果に付け加えるカラム: フォーム名、UNID、URL */
	public static final String Form = "Form";
	public static final String UniversalID = "UniversalID";
	public static final String HttpURL = "HttpURL";
	public static final String NotesURL = "NotesURL";

	/**
	 * Loaded by name through the ClassManager, so the Notes jar only needs to be added as a driver
	 * file.
	 */
	static final String NOTES_FACTORY = "lotus.domino.NotesFactory";

	protected final ClassManager classManager;

	/** 進捗を通知する要求(無ければnull) */
	protected final Request request;

	/** 接続先のホスト */
	protected String server;

	protected String userid;

	private String password;

	protected WolfSession wolf_session;

	private Class<?> fNotesFactory;

	public AbsNotesRunner(ClassManager classManager, ConnectionProperties properties) {
		this(classManager, null, properties);
	}

	public AbsNotesRunner(ClassManager classManager, Request request, ConnectionProperties properties) {
		this.classManager = classManager;
		this.request = request;
		this.server = properties.getHost();
		DBUserPass auth = properties.getAuthenticate();
		// Without credentials, userid and password stay null and are passed to the session as
		// null.
		if (auth != null) {
			this.userid = auth.getUser();
			this.password = auth.getPass();
		}
	}

	/**
	 * Notes APIのクラスを読み込みます
	 */
	protected void initClass() throws ClassNotFoundException {
		// getClassForName signals a missing class with null, which is turned into an exception
		// naming the jar to add.
		fNotesFactory = classManager.getClassForName(NOTES_FACTORY);
		if (fNotesFactory == null) {
			throw new ClassNotFoundException(NOTES_FACTORY + " (add Notes.jar or NCSO.jar as the driver file)");
		}
	}

	protected void createSession() throws IllegalAccessException, InvocationTargetException {
		// Uses the factory set by initClass, so initClass must be called first.
		wolf_session = WolfSession.create(fNotesFactory, server, userid, password);
	}

	/**
	 * スキーマのプロパティ(server, filePath)が示すデータベース
	 */
	protected WolfDatabase getDatabaseBySchema(INameFamily schema) throws IllegalAccessException,
			InvocationTargetException {
		Properties p = schema.getProperties();
		// A missing server property becomes an empty string; a missing filePath is passed on as
		// null.
		return wolf_session.getDatabase(p.getProperty("server", ""), p.getProperty("filePath"));
	}

	protected WolfDatabase getDatabaseByTable(INameFamily table) throws IllegalAccessException,
			InvocationTargetException {
		// A table's parent is the schema whose properties name the database.
		return getDatabaseBySchema(table.getParent());
	}

	/**
	 * テーブル(ビュー)と同じ名前のビュー
	 */
	protected WolfView getView(INameFamily table) throws IllegalAccessException, InvocationTargetException {
		WolfDatabase database = getDatabaseByTable(table);
		// Opened only if not already open, so repeated lookups reuse the open database.
		if (!database.isOpen()) {
			database.open();
		}
		// The view is looked up by the table's own name, not its alias.
		return database.getView(table.getName());
	}
}
