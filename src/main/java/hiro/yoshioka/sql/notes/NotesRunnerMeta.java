/*
 * Builds a metadata tree of a Notes/Domino server (root, then one schema per database, then tables
 * for forms and views, then columns) through the reflective Wolf wrappers, and is run as a
 * Callable. call() opens a session and takes one of three paths: a full directory scan, a refresh
 * of one schema, or a refresh of one table. Per-database work goes through setDBResourceForSchema,
 * which adds forms as tables with field and constant columns, can attach parsed DXL forms through
 * setDDL, and can add views whose columns are sampled from documents. Progress and cancellation
 * use caption_request only when it is present, and each wrapper is recycled after use.
 */
package hiro.yoshioka.sql.notes;

import hiro.yoshioka.classmanager.ClassManager;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.notes.ddl.Database;
import hiro.yoshioka.sql.notes.ddl.Form;
import hiro.yoshioka.sql.notes.ddl.NotesDXLParser;
import hiro.yoshioka.sql.notes.reflect.WolfDBDirectory;
import hiro.yoshioka.sql.notes.reflect.WolfDatabase;
import hiro.yoshioka.sql.notes.reflect.WolfDocument;
import hiro.yoshioka.sql.notes.reflect.WolfDxlExporter;
import hiro.yoshioka.sql.notes.reflect.WolfForm;
import hiro.yoshioka.sql.notes.reflect.WolfItem;
import hiro.yoshioka.sql.notes.reflect.WolfNoteCollection;
import hiro.yoshioka.sql.notes.reflect.WolfView;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.DBResourceCapturingFilter;
import hiro.yoshioka.sql.params.DBUserPass;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.TableType;
import hiro.yoshioka.sql.resource.notes.ItemType;
import hiro.yoshioka.sql.resource.notes.NotesDBColumn;
import hiro.yoshioka.sql.resource.notes.NotesDBSchema;
import hiro.yoshioka.sql.resource.notes.NotesDBTable;
import hiro.yoshioka.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NotesRunnerMeta extends AbsNotesRunner implements Callable<DBRoot> {
	/**
	 * Extra TEXT columns appended to every captured form or view. Only the setColumns overloads
	 * mark HttpURL and NotesURL as clickable; the inline loop in setDBResourceForSchema does not.
	 */
	static final String[] CONST_COLUMNS = {
			AbsNotesRunner.Form,
			AbsNotesRunner.UniversalID,
			AbsNotesRunner.HttpURL,
			AbsNotesRunner.NotesURL,
	};

	/**
	 * Null when built from ConnectionProperties alone, so every use is guarded by a null check.
	 */
	GettingResourceRequest caption_request;
	/**
	 * Together with onlySchema, selects the path in call(): table refresh, schema refresh, or full
	 * scan when both are null.
	 */
	IDBTable onlyTable;
	IDBSchema onlySchema;
	ConnectionProperties connectionProperties;
	public NotesRunnerMeta(ClassManager cm, ConnectionProperties connectionProperties) {
		this(cm,connectionProperties,null);
	}

	public NotesRunnerMeta(ClassManager cm, GettingResourceRequest request) {
		this(cm,request,null);
	}
	public NotesRunnerMeta(ClassManager cm, ConnectionProperties connectionProperties, IDBTable onlyOne) {
		super(cm, connectionProperties);
		this.connectionProperties = connectionProperties;
		this.onlyTable = onlyOne;
	}
	/**
	 * A resource that is neither a schema nor a table, or is null, leaves both targets null, which
	 * gives a full scan.
	 */
	public NotesRunnerMeta(ClassManager cm, GettingResourceRequest request, IDBResource resource) {
		super(cm,request.getConnectionProperties());
		caption_request = request;
		connectionProperties = request.getConnectionProperties();
		if (resource instanceof IDBSchema) {
			this.onlySchema = (IDBSchema) resource;
		} else if (resource instanceof IDBTable) {
			this.onlyTable = (IDBTable) resource;
		}
	}

	/**
	 * Runs a full scan on a single-thread executor with DDL, column and view capture switched off
	 * and a path filter, then prints the resulting root.
	 */
	public static void main(String[] args) {
		ConnectionProperties p = new ConnectionProperties();
		p.setHost("10.0.0.100");
		p.setAuthenticate(new DBUserPass("user", "password"));
		p.setCaptureWithDDL(false);
		p.setCaptureWithColumnInfo(false);
		p.setCaptureWithViewInfo(false);
		p.setCapturingFilter(DBResourceCapturingFilter.MATCHES);
		p.addFilePathRegrex(".*hoge.*");


		ClassManager cm = new ClassManager();
		try {
			ExecutorService ex = Executors.newSingleThreadExecutor();
			Future<DBRoot> future = null;
			future = ex.submit(new NotesRunnerMeta(cm, p));
			try {
				System.out.println(future.get());
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			ex.shutdown();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	@Override
	public DBRoot call() throws Exception {
		initClass();
		createSession();
		DBRoot root = null;
		try {
			String platform = wolf_session.getPlatform();
			String notesVersion = wolf_session.getNotesVersion();
			fLogger.info("onlyTable=" + this.onlyTable);
			if (this.onlyTable == null) {
				int total = 0;
				if (this.onlySchema == null) {
					root = new DBRoot(this.userid);
					if (StringUtil.isEmpty(this.userid)) {
						root.setName("lotus.domino.Database");
					} else {
						root.setName("lotus.domino.Database[" + this.userid + "]");
					}
					// %tF %tT renders the current time as an ISO date followed by
					// hours:minutes:seconds.
					root.setPropertyValue("This DB Resources updated at ",String.format("%tF %tT", new Date(),new Date()));

					root.setPropertyValue("Current Platform",platform);
					root.setPropertyValue("Current Domino Version",notesVersion);

					root.setPropertyValue("DatabaseProductName","Lotus");
					root.setPropertyValue("supportTokens","SELECT,FROM,WHERE,ORDER,GROUP,SYSDATE,AS,BY,LIKE,ESCAPE,DISTINCT,NOT,NULL,INNER,OUTER,LEFT,RIGHT,JOIN,ON,FULL,USING,IN,IS,OR,AND,CASE,WHEN,THEN,ELSE,END,UNION,ALL,ASC,DESC,HAVING,BETWEEN,EXISTS");

					WolfDBDirectory wolf_directory = wolf_session.getDbDirectory("");
					// 1247: database file type of the Domino directory listing
					WolfDatabase wolf_database = wolf_directory.getFirstDatabase(1247);
					// A continue inside the try still runs the finally, so the database is always
					// recycled and the next one fetched; without that, a skipped database would
					// loop forever.
					while (wolf_database != null) {
						IDBSchema schema = null;
						try {
							schema = createDBSchema(wolf_database, root);
							if (schema == null) {
								continue;
							}

							String filePath = schema.getPropertyValue("filePath");
							if (this.caption_request != null) {
								this.caption_request.beginTask(String.format("Capture[%s]",filePath), 1);
								if (this.caption_request.canceld()) {
									fLogger.info("canseled");
									// A full scan returns null on cancel, while the single-table
									// path returns the root it already has.
									return null;
								}
							}

							// The schema was already added to root by createDBSchema, so with
							// table info off the root lists databases without their tables.
							if (!this.connectionProperties.isCaptureWithTableInfo()) {
								continue;
							}
							// matches() tests the whole path, so "names.nsf" skips only a path
							// that is exactly that name (any character may stand in for the dot);
							// "mail/names.nsf" is still captured.
							if (filePath.matches("iNotes.+Forms85.nsf")) {
								continue;
							}
							if (filePath.matches("names.nsf")) {
								continue;
							}
							// Passes the count of databases captured so far and then increments
							// it; setDBResourceForSchema uses it to thin out progress updates.
							this.setDBResourceForSchema(wolf_database, root, schema, total++);
						} catch (Exception e) {
							System.err.println(e.getMessage());
							e.printStackTrace();
						} finally {
							wolf_database.recycle();
							wolf_database = wolf_directory.getNextDatabase();
						}
						// Runs whenever the root's schema count is a multiple of five, including
						// zero, so a run of skipped databases triggers it on every pass.
						if (root.childrenNum() % 5 == 0) {
							System.gc();
						}
					}
					wolf_database = null;
				} else {
					root = this.onlySchema.getRoot();
					WolfDatabase wolf_database = this.getDatabaseBySchema(this.onlySchema);
					if (wolf_database != null) {
						// Clears the schema's old tables before refilling it, so forms or views
						// that no longer exist do not linger.
						onlySchema.removeAll();
						this.setDBResourceForSchema(wolf_database, root, onlySchema, total++);
						wolf_database.recycle();
					}
					wolf_database = null;
				}
			} else {
				root = this.onlyTable.getRoot();
				try {
					WolfDatabase wolf_database = this.getDatabaseByTable(this.onlyTable);
					// If opening fails, the error is recorded on the parent schema and work
					// continues; a later failure in getForms is caught below and the root is still
					// returned.
					if (!wolf_database.isOpen()) {
						try {
							wolf_database.open();
						} catch (Exception e) {
							this.onlyTable.getParent().setComment("Out:" + e.getMessage());
							e.printStackTrace();
						}
					}
					List<WolfForm> wolf_formList = wolf_database.getForms();
					if (this.caption_request!= null) {
						this.caption_request.beginTask(String.format("%s.getForms",this.onlyTable.getName()), wolf_formList.size());
					}
					for (WolfForm wolf_form: wolf_formList) {
						if (this.caption_request != null && this.caption_request.canceld()) {
							fLogger.info("canseled");
							return root;
						}
						// Only forms that match the requested table contribute columns; the others
						// are recycled straight away.
						if (!wolf_form.isThisForm(this.onlyTable)) {
							wolf_form.recycle();
							continue;
						}
						this.setColumns(wolf_form, this.onlyTable);
						wolf_form.recycle();
						if (this.caption_request != null) {
							this.caption_request.worked(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} finally {
			System.out.println("session recycle");
			wolf_session.recycle();
			System.out.println("session recycled");
		}
		System.out.println("ret="+root);
		return root;

	}

	/**
	 * Exports every design element except Help About as DXL, parses only the forms named by the
	 * schema's tables, and attaches each parsed Form by name first and then by alias.
	 */
	private void setDDL(WolfDatabase wolf_database, IDBSchema schema) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		WolfNoteCollection wolf_noteCollection = null;
		WolfDxlExporter wolf_dxlExporter = null;
		try{

			wolf_noteCollection = wolf_database.createNoteCollection(false);
			wolf_noteCollection.selectAllDesignElements(true);
			wolf_noteCollection.setSelectHelpAbout(false);
			wolf_noteCollection.buildCollection();

			wolf_dxlExporter = wolf_session.createDxlExporter();
			wolf_dxlExporter.setOutputDOCTYPE(false);
			wolf_dxlExporter.setConvertNotesBitmapsToGIF(true);
			String dxl = wolf_dxlExporter.exportDxl(wolf_noteCollection);
			// A LinkedHashSet drops a name that equals an alias and keeps the order of the tables.
			Set<String> formSet = new LinkedHashSet<String>();
			for (IDBTable tbl: schema.getTableOrViews()) {
				formSet.add(tbl.getName());
				formSet.add(tbl.getAlias());
			}

			// caption_request is used only when present, since the connection-properties
			// constructors leave it null.
			if (this.caption_request != null) {
				this.caption_request.subTask("parse Dxl: "+formSet);
			}
			Database db = NotesDXLParser.parseDxl(dxl,formSet);
			// Runs before views are added in setDBResourceForSchema, so the tables here are the
			// NotesDBTable form entries that the cast expects.
			for (IDBTable tbl: schema.getTableOrViews()) {
				if (this.caption_request != null && this.caption_request.canceld()) {
					fLogger.info("canseled");
					return;
				}
				Form form = db.getFrom(tbl.getName());
				if (form == null) {
					form = db.getFrom(tbl.getAlias());
				}
				if (form!= null) {
					((NotesDBTable)tbl).setForm(form);
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
		} finally {
			if (wolf_noteCollection != null) {
				wolf_noteCollection.recycle();
			}
			if (wolf_dxlExporter !=null) {
				wolf_dxlExporter.recycle();
			}
		}

	}
	private void setDBResourceForSchema(WolfDatabase wolf_database, DBRoot root, IDBSchema schema, int total) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, MalformedURLException, SecurityException, ClassNotFoundException, NoSuchMethodException {
		// When the database cannot be opened, the error text goes into the schema comment with an
		// "Out:" prefix and the schema keeps no tables.
		if (!wolf_database.isOpen()) {
			try {
				wolf_database.open();
			} catch (Exception e) {
				schema.setComment("Out:" + e.getMessage());
				e.printStackTrace();
				return;
			}
		}
		String title = schema.getName();
		String filePath = schema.getPropertyValue("filePath");

		List<WolfForm> wolf_formList = wolf_database.getForms();

		if (this.caption_request != null) {
			this.caption_request.beginTask(String.format("[%s] %s.getForms Total:%d",filePath, title, wolf_formList.size()), wolf_formList.size());
		}
		for (int n =0; n < wolf_formList.size(); n++) {
			WolfForm wolf_form = wolf_formList.get(n);
			if (this.caption_request != null && this.caption_request.canceld()) {
				fLogger.info("canseled");
				return;
			}
			NotesDBTable table = new NotesDBTable(schema);
			table.setTableType(TableType.TABLE);
			table.setName(wolf_form.getName());
			schema.putTable(table);
			Properties prop = new Properties();
			Vector<String> readers = wolf_form.getReaders();
			if(readers == null || readers.size() == 0) {
				prop.setProperty("Readers", "Nothing");
			} else {
				prop.setProperty("Readers", readers.toString());
			}

			// When there are several non-empty aliases, the last one wins, because setAlias
			// overwrites.
			for (String alias: wolf_form.getAliases()) {
				if (!StringUtil.isEmpty(alias)) {
					table.setAlias(alias);
				}
			}
			System.out.println("table:"+table.getName()+"// alias ="+table.getAlias());

			// Field columns are added only when doCaptureColumn agrees; otherwise the form appears
			// as a table without columns.
			if (this.doCaptureColumn(table,this.caption_request)) {
				for (String fieldName: wolf_form.getFields()) {
					NotesDBColumn col = new NotesDBColumn(table);
					col.setName(fieldName);
					ItemType type = wolf_form.getFieldType(fieldName);
					col.setItemType(type);
					table.putResource(fieldName, col);
				}

				for (String fieldName: CONST_COLUMNS) {
					NotesDBColumn col = new NotesDBColumn(table);
					col.setName(fieldName);
					col.setItemType(ItemType.TEXT);
					table.putResource(fieldName, col);
				}
			}
			wolf_form.recycle();
			// The test uses the database index, not the form index: for the first database (total
			// 0) every form reports progress and adds 3 units, but for the second (total 1) no
			// form reports.
			if (this.caption_request != null && total % 3 == 0) {
				this.caption_request.subTask(String.format("%d/%d::%s",n, wolf_formList.size(), table.getNameWithAsComment()));
				this.caption_request.worked(3);
			}
		}


		if (this.connectionProperties.isCaptureWithDDL()) {
			this.setDDL(wolf_database, schema);
		}

		// Views are skipped for homepage.nsf even when view capture is on.
		if (this.connectionProperties.isCaptureWithViewInfo() && !"homepage.nsf".equals(filePath)) {
			System.out.println("wolf_database=" + wolf_database);
			for (WolfView wolf_view: wolf_database.getViews()) {
				if (this.caption_request != null && this.caption_request.canceld()) {
					fLogger.info("canseled");
					return;
				}

				DBTable view = new DBTable(schema);
				view.setTableType(TableType.VIEW);
				view.setName(wolf_view.getName());
				view.setPropertyValue("database", title);
				if (this.caption_request != null) {
					this.caption_request.subTask(view.getNameWithAsComment());
				}
				schema.putTable(view);
				try {
					// A view with no columns, or whose column count cannot be read, stays in the
					// schema as a table without columns.
					if (wolf_view.getColumnCount() <= 0) {
						continue;
					}
				} catch (Exception e) {
					continue;
				}
				// Columns are sampled from the first and last documents; the second call adds only
				// item names not already present, so the first document's types take precedence.
				this.setColumns(wolf_view.getFirstDocument(), view);
				this.setColumns(wolf_view.getLastDocument(), view);
				wolf_view.recycle();
			}
		}
	}

	/**
	 * Columns are captured if column capture is switched on. Otherwise they are captured only when
	 * the previous root reports this table as recently used. A null request falls back to this
	 * runner's connection properties.
	 */
	boolean doCaptureColumn(IDBTable dbTable, Request request) {
		// Without connection properties, columns are never captured.
		if (this.connectionProperties == null) {
			return false;
		}
		if (this.connectionProperties.isCaptureWithColumnInfo()) {
			return true;
		}

		ConnectionProperties con_prop = request != null ? request.getConnectionProperties() : this.connectionProperties;
		DBRoot old = con_prop.getDBRootResource();

		if (old != null) {
			if (old.isRecentryUsed(dbTable)) {
				return true;
			}

		}
		return false;
	}
	/**
	 * Returns null when the filter rejects the database, so the caller skips it; otherwise it
	 * returns a schema keyed by title and fills its properties from the database.
	 */
	private IDBSchema createDBSchema(WolfDatabase wolf_database, DBRoot root) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		IDBSchema schema;
		schema = null;
		String categories=wolf_database.getCategories();
		String title = wolf_database.getTitle();
		String filePath = wolf_database.getFilePath();
		String templateName = wolf_database.getTemplateName();

		Integer currentAccessLevel = wolf_database.getCurrentAccessLevel();

		String fileName = wolf_database.getFileName();
		String server = wolf_database.getServer();
		if (!this.connectionProperties.isCapturingTarget(categories, filePath,title)) {
			return null;
		}
		// The lookup by title means two databases with the same title share one schema, and the
		// later database's properties replace the earlier ones.
		schema = (DBSchema) root.getResource(title);
		if (schema == null) {
			schema = new NotesDBSchema(root);
			schema.setName(title);
			schema.setComment(filePath);
			root.putResource(title, schema);
		}
		// setProperties installs a fresh set, and call() reads filePath back from it to pick skips
		// and progress labels.
		Properties prop = new Properties();
		prop.setProperty("categories", categories);
		prop.setProperty("currentAccessLevel",String.valueOf(currentAccessLevel));
		prop.setProperty("fileName", fileName);
		prop.setProperty("filePath", filePath);
		prop.setProperty("server", server);
		prop.setProperty("templateName", templateName);
		schema.setProperties(prop);
		return schema;
	}

	/**
	 * putResource is keyed by name, and the constant columns come after the fields, so a form
	 * field named like a constant is replaced by the TEXT constant column.
	 */
	private void setColumns(WolfForm formInstance, IDBTable table) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, MalformedURLException, SecurityException, ClassNotFoundException, NoSuchMethodException {
		// columns from the form fields
		for (String fieldName: formInstance.getFields()) {
			NotesDBColumn col = new NotesDBColumn(table);
			col.setName(fieldName);
			ItemType type = formInstance.getFieldType(fieldName);
			col.setItemType(type);
			table.putResource(fieldName, col);
		}

		// constant columns
		for (String fieldName: CONST_COLUMNS) {
			NotesDBColumn col = new NotesDBColumn(table);
			col.setName(fieldName);
			col.setItemType(ItemType.TEXT);
			if (HttpURL.equals(fieldName) || NotesURL.equals(fieldName)) {
				col.setOnClickable(true);
			}
			table.putResource(fieldName, col);
		}
	}
	/**
	 * A null document, such as from an empty view, adds nothing. Existing columns are never
	 * replaced, so the first source to name a column keeps its type.
	 */
	private void setColumns(WolfDocument documentInstance, IDBTable table) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, MalformedURLException, SecurityException, ClassNotFoundException, NoSuchMethodException {
		if (documentInstance != null) {
			for (WolfItem itemInstance: documentInstance.getItems()) {
				String itemName = itemInstance.getName();
				if (table.getResource(itemName) != null) {
					continue;
				}

				NotesDBColumn col = new NotesDBColumn(table);
				col.setName(itemName);
				ItemType type = itemInstance.getType();
				col.setItemType(type);
				table.putResource(itemName, col);
			}
			// Constant columns are added only when missing, so a document item with the same name
			// keeps its own type.
			for (String fieldName: CONST_COLUMNS) {
				if (table.getResource(fieldName) == null) {
					NotesDBColumn col = new NotesDBColumn(table);
					col.setName(fieldName);
					col.setItemType(ItemType.TEXT);
					if (HttpURL.equals(fieldName) || NotesURL.equals(fieldName)) {
						col.setOnClickable(true);
					}
					table.putResource(fieldName, col);
				}
			}
		}
	}

}
