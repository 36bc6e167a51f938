/*
 * Connection type for RSS sources that reports no supported SQL operations and treats connecting
 * as setting a flag on the properties. Metadata is loaded by running a NotesRunnerMeta task on a
 * one-thread executor. That task is scoped to a schema, a table or the whole source according to
 * the request. The resulting root is stored before being returned.
 */
package hiro.yoshioka.sql.rss;

import hiro.yoshioka.classmanager.ClassManager;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.AbsNoSQL;
import hiro.yoshioka.sql.SqlBasicListener;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.notes.NotesRunnerMeta;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;

import java.sql.SQLException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class RssSQL extends AbsNoSQL {
    public static void main(String[] args) {
        @SuppressWarnings("unused")
        RssSQL sql = new RssSQL(null);
    }

    public RssSQL(ClassManager classManager) {
        super(classManager);
    }

    public DatabaseType getDatabaseType() {
        return DatabaseType.RSS;
    }

    @Override
    public boolean canDoOperation(SQLOperationType operation) {
        // Every operation is reported as unsupported.
        return false;
    }

    @SuppressWarnings("unchecked")
    protected DBRoot getMetaData(GettingResourceRequest request) throws InterruptedException, ExecutionException {
        // capturing stays true while the metadata task runs and is reset in finally, even when the
        // task fails or the wait is interrupted.
        // A cancelled request returns null before the flag is set or any executor is created.
        if (request.canceld()) return null;
        capturing = true;
        ExecutorService ex = Executors.newSingleThreadExecutor();
        try {
            Future<DBRoot> future = null;
            // selectionResource is cast to match targetType, so it must be a schema for
            // ONLY_SCHEMA and a table for ONLY_TABLE; any other target loads the full metadata.
            switch (request.targetType) {
            case ONLY_SCHEMA: {
                IDBSchema schema = (IDBSchema) request.selectionResource;
                future = ex.submit(new NotesRunnerMeta(classManager, request, schema));
                break;
            }
            case ONLY_TABLE: {
                IDBTable table = (IDBTable) request.selectionResource;
                future = ex.submit(new NotesRunnerMeta(classManager, request, table));
                break;
            }
            default: {
                future = ex.submit(new NotesRunnerMeta(classManager, request));
                break;
            }
            }
            // get blocks until the task finishes and rethrows a task failure wrapped in
            // ExecutionException, in which case setRoot is not reached.
            DBRoot root = future.get();
            setRoot(root);
            return root;
        }
        finally {
            // A fresh executor is created per call, and shutdown here lets its thread end once the
            // task is done.
            ex.shutdown();
            capturing = false;
        }
    }
    @Override
    public void setTableColumns(String schema, IDBTable table) throws SQLException {
    }
    @Override
    public boolean connect(ConnectionProperties properties) throws SQLException {
        // No connection is opened: the properties are stored and marked connected, and the result
        // is always true.
        _info = properties;
        properties.setConnected(true);
        return true;
    }

    @Override
    public boolean close() throws SQLException {
        // Listeners are told of the disconnect before the stored properties are marked
        // disconnected; the method returns false in every case.
        if (fConnectionListenerList != null) {
            for (SqlBasicListener listener : fConnectionListenerList) {
                listener.disconnected();
            }
        }
        _info.setConnected(false);
        return false;
    }
}
