/*
 * Runs one database operation as a request that can also run as a thread: execute looks up the
 * transaction object for its connection properties, hands itself to doOperation, and stores any
 * failure instead of throwing it. Registered listeners are told at the start (pre), during
 * progress (beginTask, subTask, worked) and at the end (done). Optional JavaScript interceptor
 * files each become one script engine, created while the thread's context class loader can see any
 * added external jars. Subclasses hook in through before, after, endOperation and
 * getDoneArgObject, and the status moves from PRE to EXECUTE to DONE only inside execute.
 */
package hiro.yoshioka.sql.engine;

import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.IRequestListener;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.util.FileUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Request extends Thread {
    public final SQLOperationType operation;
    public boolean makeBlob;
    ResultSetDataHolder2 fRdh;
    /**
     * Copied onto the holder by setRDH, so it must be set before setRDH is called to take effect.
     */
    public boolean requestForUpdatable;

    public static enum SCRIPTING_CONST {
        FILE_NAME, FILES, LOG,
    }

    public static enum STATUS_CONST {
        PRE, EXECUTE, DONE;
        /**
         * One-character marker per status, for example EXECUTE gives "*"; the default branch
         * cannot be reached with these three constants.
         */
        public String getSymbol() {
            switch (this) {
            case PRE:
                return "/";
            case EXECUTE:
                return "*";
            case DONE:
                return "-";
            default:
                return "?";
            }
        }
    }
    /**
     * Changed only by execute: to EXECUTE just before doOperation, and to DONE just before
     * listeners get done.
     */
    private STATUS_CONST status = STATUS_CONST.PRE;
    /**
     * Failure captured by execute or given through setThrowable; hasException reports only whether
     * this is non-null.
     */
    Throwable e;
    private ClassLoader scriptLoader;
    List<File> interceptorsList;
    Set<URL> externalJarSet;
    Set<IRequestListener> fListener;
    /**
     * Value returned by doOperation; it keeps its earlier value, false at first, if doOperation
     * throws.
     */
    public boolean result;

    protected ConnectionProperties properties;
    protected Properties extra_properties = new Properties();
    protected Log log = LogFactory.getLog(getClass());
    protected ScriptEngine[] engines;
    protected static final ScriptEngine[] EMPTY_ENGINES = new ScriptEngine[0];

    public Request(final SQLOperationType operation) {
        this.operation = operation;
    }

    public Request(final SQLOperationType operation, final ConnectionProperties properties) {
        this.operation = operation;
        this.properties = properties;
    }

    /**
     * Applies requestForUpdatable to a non-null holder; passing null clears the holder without
     * logging.
     */
    public void setRDH(final ResultSetDataHolder2 rdh) {
        if (rdh != null) log.debug("rdh size=" + rdh.getRowCount());
        fRdh = rdh;
        if (fRdh != null) {
            fRdh.setForUpdate(requestForUpdatable);
        }
    }

    public ResultSetDataHolder2 getRdh() {
        return fRdh;
    }

    /**
     * Replaces the holder with a one-column "Result" table whose single row is "true" or "false".
     * It needs properties from the two-argument constructor and leaves the result field unchanged.
     */
    public void setResult(final boolean b) {
        this.fRdh = new ResultSetDataHolder2(new String[]{"Result"}, null, properties.getDatabaseType());
        fRdh.setConnectionDisplayString(properties.getDisplayString());
        fRdh.addRow(new String[]{String.valueOf(b)});
    }

    public void addInterceptor(final File script) {
        if (interceptorsList == null) {
            interceptorsList = new ArrayList<File>();
        }
        interceptorsList.add(script);
    }

    /**
     * URLs go into a set, so adding the same file twice keeps one entry; a file whose URL cannot
     * be formed is dropped without notice.
     */
    public void addExternalJar(final File externalJarFile) {
        if (externalJarSet == null) {
            externalJarSet = new HashSet<URL>();
        }
        try {
            externalJarSet.add(externalJarFile.toURL());
        } catch (final MalformedURLException e) {
        }
    }

    /**
     * Evaluates three script lines in a JavaScript engine made while the context class loader is a
     * loader over one jar, so the last line looks a class up through that jar.
     */
    public static void main(final String[] args) {
        final Thread currentThread = Thread.currentThread();
        final ClassLoader defaultClassLoader = currentThread.getContextClassLoader();
        final File ff = new File("/Users/sampleuser/tmp/piyo.jar");
        URLClassLoader loader = null;
        try {
            loader = new URLClassLoader(new URL[]{ff.toURL()});
        } catch (final Exception e1) {
            e1.printStackTrace();
        }
        currentThread.setContextClassLoader(loader);
        final ScriptEngineManager manager = new ScriptEngineManager();
        final ScriptEngine engine = manager.getEngineByName("JavaScript");
        try {
            engine.eval("print('hoge  ');");
            engine.eval("print('piyo  ');");
            engine.eval("print('' + new Packages.piyo.PiyoPiyo() );");
        } catch (final ScriptException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds one engine per interceptor file, each from its own ScriptEngineManager, so scripts do
     * not share globals. With no interceptors it uses the shared empty array, which lets execute
     * test engines.length instead of null.
     */
    protected void createScriptEngines() {

        if (interceptorsList == null) {
            engines = EMPTY_ENGINES;
            return;
        }

        engines = new ScriptEngine[interceptorsList.size()];

        // SCRIPTエンジン生成
        for (int i = 0; i < interceptorsList.size(); i++) {
            final ScriptEngineManager manager = new ScriptEngineManager();
            engines[i] = manager.getEngineByName("JavaScript");
            try {
                // The script text runs before the three bindings are put, so its top-level
                // statements cannot see FILE_NAME, FILES or LOG; only code called later can. A
                // failure is logged and the loop goes on, so the array length still matches the
                // interceptor count.
                engines[i].eval(FileUtil.getText(interceptorsList.get(i)));
                engines[i].put(SCRIPTING_CONST.FILE_NAME.name(), interceptorsList.get(i).getName());
                engines[i].put(SCRIPTING_CONST.FILES.name(), interceptorsList.toArray(new File[interceptorsList.size()]));
                engines[i].put(SCRIPTING_CONST.LOG.name(), log);
            } catch (final Exception e) {
                log.fatal(e);
            }
        }
    }

    public Properties getExtra_properties() {
        return extra_properties;
    }

    public void addExtra_Property(final String key, final String value) {
        extra_properties.setProperty(key, value);
    }

    /**
     * Null is ignored, and a listener already present is not added again because the set holds
     * each one once.
     */
    public synchronized void addListener(final IRequestListener listerner) {
        if (listerner == null) return;

        if (fListener == null) {
            fListener = new HashSet<IRequestListener>();
        }

        fListener.add(listerner);
    }

    public STATUS_CONST getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return String.format("Request[%s] status[%s] hasException[%b]", operation, status, hasException());
    }

    public Throwable getException() {
        return e;
    }

    public boolean hasException() {
        if (e != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        execute();
    }

    /**
     * Synchronized on this request like addListener, so the listener set is not changed while
     * being walked. Unlike pre and done, an exception from a listener here reaches the caller.
     */
    public synchronized void beginTask(final String taskName, final int row) {
        if (fListener != null) {
            final Iterator<IRequestListener> ite = fListener.iterator();
            while (ite.hasNext()) {
                final IRequestListener obj = ite.next();
                obj.beginTask(taskName, row);
            }
        }
    }

    public synchronized void subTask(final String subTaskName) {
        if (fListener != null) {
            final Iterator<IRequestListener> ite = fListener.iterator();
            while (ite.hasNext()) {
                final IRequestListener obj = ite.next();
                obj.subTask(subTaskName);
            }
        }
    }

    public synchronized void worked(final int i) {
        if (fListener != null) {
            final Iterator<IRequestListener> ite = fListener.iterator();
            while (ite.hasNext()) {
                final IRequestListener obj = ite.next();
                obj.worked(i);
            }
        }
    }

    /**
     * An exception from one listener is printed, and the remaining listeners are still called.
     */
    public synchronized void pre() {
        if (fListener != null) {
            for (final IRequestListener listener : fListener) {
                try {
                    listener.called_pre(this, operation);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false at once when no transaction object exists for these properties; in that case
     * no counters move, no listener hears anything and status stays PRE.
     */
    public final boolean execute() {
        final ITransactionSQL sql = SQLServerThread.getSQLServer().getTransactionSQL(properties);
        System.out.println("executed... sql=" + sql);
        if (sql == null) {
            log.debug("SQLServerThread cant execute sql request. no connection properteis[" + properties + "]");
            return false;
        }

        // Paired with countEndOfRequest below, which runs even when doOperation fails because the
        // catch takes every Throwable.
        properties.countUpRequest();
        pre();

        final Thread currentThread = Thread.currentThread();
        final ClassLoader defaultClassLoader = currentThread.getContextClassLoader();
        URLClassLoader loader = null;
        // Script engines are created and before runs while the context class loader can see the
        // external jars, since ScriptEngineManager finds engines through that loader.
        if (externalJarSet != null && externalJarSet.size() > 0) {
            try {
                loader = new URLClassLoader(externalJarSet.toArray(new URL[externalJarSet.size()]));
                currentThread.setContextClassLoader(loader);
            } catch (final Exception e) {
            }
        }

        createScriptEngines();
        if (engines.length > 0) {
            before();
        }

        // Restored before the operation, so doOperation runs with the thread's usual loader.
        currentThread.setContextClassLoader(defaultClassLoader);

        try {
            status = STATUS_CONST.EXECUTE;
            sql.updateLatestRequestTime();
            result = sql.doOperation(operation, this);
        } catch (final Throwable e) {

            Throwable e1 = e;
            log.fatal("Operation error", e1);

            // For that one SQLState the stored failure becomes the wrapped cause; for any other, a
            // chained next exception is only logged and the SQLException itself is stored.
            if (e1 instanceof SQLException) {
                final SQLException se = (SQLException)e1;
                if ("DOMINO_SQL_EXCEPTION_STAUS".equals(se.getSQLState())) {
                    e1 = se.getCause();
                } else {
                    final SQLException e2 = se.getNextException();
                    if (e2 != null) {
                        log.fatal("Operation error next Exception", e2);
                    }
                }
            }
            this.e = e1;
        }

        properties.countEndOfRequest();
        // The subclass hook gets the result field, which keeps its earlier value if doOperation
        // failed.
        endOperation(result);

        // A fresh jar loader is set for after, and the default loader is restored once after
        // returns.
        if (engines.length > 0) {
            if (externalJarSet != null && externalJarSet.size() > 0) {
                try {
                    loader = new URLClassLoader(externalJarSet.toArray(new URL[externalJarSet.size()]));
                    currentThread.setContextClassLoader(loader);
                } catch (final Exception e) {
                }

            }
            after();
            currentThread.setContextClassLoader(defaultClassLoader);
        }

        System.err.println("before done process");
        // Set before done, so listeners see the DONE status.
        status = STATUS_CONST.DONE;

        done();

        return result;
    }

    public void setThrowable(final Throwable e) {
        this.e = e;
    }

    protected void endOperation(final boolean operationResult) {
    }

    protected void before() {
    }

    protected void after() {
    }

    /**
     * Called once per done call, and the same object is passed to every listener.
     */
    protected Object getDoneArgObject() {
        return null;
    }

    /**
     * Listener exceptions are logged as warnings, so one failing listener does not stop the
     * others.
     */
    public synchronized void done() {
        if (fListener != null) {
            final Object o = getDoneArgObject();

            final Iterator<IRequestListener> ite = fListener.iterator();
            while (ite.hasNext()) {
                final IRequestListener obj = ite.next();
                try {
                    obj.called_done(this, operation, properties, o);
                } catch (final Exception e) {
                    log.warn("", e);
                }
            }
        }
    }

    public ConnectionProperties getConnectionProperties() {
        return properties;
    }
}
