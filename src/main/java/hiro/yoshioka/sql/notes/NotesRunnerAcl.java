/*
 * Callable that opens a Notes session, opens the schema's database if needed and returns its ACL,
 * recycling the session afterwards.
 */
package hiro.yoshioka.sql.notes;

import hiro.yoshioka.classmanager.ClassManager;
import hiro.yoshioka.sql.notes.ddl.ACL;
import hiro.yoshioka.sql.notes.reflect.WolfDatabase;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBSchema;

import java.util.concurrent.Callable;

/**
 * スキーマ(データベース)のアクセス制御リストを読み込みます
 */
public class NotesRunnerAcl extends AbsNotesRunner implements Callable<ACL> {

	/**
	 * The schema whose server and filePath properties name the database.
	 */
	IDBSchema schema;

	public NotesRunnerAcl(ClassManager classManager, ConnectionProperties properties, IDBSchema schema) {
		super(classManager, properties);
		this.schema = schema;
	}

	@Override
	public ACL call() throws Exception {
		initClass();
		// Outside the try, so recycle runs only once a session has been created.
		createSession();
		try {
			WolfDatabase database = getDatabaseBySchema(schema);
			if (!database.isOpen()) {
				database.open();
			}
			return database.getACL();
		} finally {
			// Runs even when opening the database or reading the ACL fails.
			wolf_session.recycle();
		}
	}
}
