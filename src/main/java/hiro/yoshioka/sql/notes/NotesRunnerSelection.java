/*
 * Reads Domino documents into a ResultSetDataHolder2 table, one row per document, as a task that
 * can be submitted to an executor. call opens a session, picks callView or callTable from the
 * table's view flag, and recycles the session afterwards. callTable finds documents either by a
 * search formula or by a set of UNIDs, while callView walks a view in order. Both pass each
 * document to doclist2Rdh. That method grows the shared rdh2 columns and the metaList column
 * metadata as new item names appear. The finished holder gets that metadata attached at the end.
 */
package hiro.yoshioka.sql.notes;

import hiro.yoshioka.classmanager.ClassManager;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sdh.ResultSetMetaCopy;
import hiro.yoshioka.sdh.ResultSetMetaCopy.MetaInfo;
import hiro.yoshioka.sdh.StringRecordData;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.notes.reflect.WolfDatabase;
import hiro.yoshioka.sql.notes.reflect.WolfDocument;
import hiro.yoshioka.sql.notes.reflect.WolfDocumentCollection;
import hiro.yoshioka.sql.notes.reflect.WolfItem;
import hiro.yoshioka.sql.notes.reflect.WolfView;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.DBResourceCapturingFilter;
import hiro.yoshioka.sql.params.DBUserPass;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.INameFamily;
import hiro.yoshioka.sql.resource.notes.NotesDBTable;
import hiro.yoshioka.sql.resource.xml.DBTableValue;
import hiro.yoshioka.util.FileUtil;
import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.util.Util;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotesRunnerSelection extends AbsNotesRunner implements Callable<ResultSetDataHolder2> {
	
	/**
	 * Source table or view. Its name, alias and parent schema name go into the default search
	 * formula and into every column's metadata.
	 */
	INameFamily table;
	
	ConnectionProperties properties;

	/**
	 * Upper bound on rows. It is passed to database.search and checked after each document in
	 * callTable, but callView does not use it.
	 */
	int maxRowNum;
	
	/** Domino 検索式: (例）Form="Contact" */
	String dominoSearchQuery;
	
	/**
	 * When non-null, callTable fetches these UNIDs one by one instead of running a search.
	 */
	Set<String> unidSet;

	/**
	 * Created from the first document's item names. It stays null when no document is read, and
	 * then a single no_records column is returned.
	 */
	ResultSetDataHolder2 rdh2;

	// 一度だけでよい
	List<MetaInfo> metaList = new ArrayList<MetaInfo>();

	/**
	 * When true, each rich text item other than $Fonts also gets a name + "_att" column listing
	 * the saved attachment file paths.
	 */
	private boolean makeBlobData;

	/**
	 * When true, a rich text cell holds its HTML rendering instead of the plain item value.
	 */
	private boolean richTextConvertToHtml;

	public NotesRunnerSelection(ClassManager classManager, Request request, ConnectionProperties prop_,
			IDBTable table_, String dominoSearchQuery, int maxRowNum, boolean makeBlobData,
			boolean tentativeRichTextConvertToHtml) {
		super(classManager, request, prop_);
		this.table = table_;
		this.dominoSearchQuery = dominoSearchQuery;
		this.properties = prop_;
		if (request instanceof MirroringRequest) {
			// リクエストの設定が優先されます
			this.makeBlobData = ((MirroringRequest) request).makeBlob;
			this.maxRowNum = ((MirroringRequest) request).maxRowNum;
			this.richTextConvertToHtml = ((MirroringRequest) request).richTextConvertHtml;
		} else {
			// With a null or ordinary request, as in main, the constructor arguments are used as
			// given.
			this.makeBlobData = makeBlobData;
			this.maxRowNum = maxRowNum;
			this.richTextConvertToHtml = tentativeRichTextConvertToHtml;
		}
	}

	/**
	 * 指定UNIDによってドキュメントを取得する。
	 */
	public NotesRunnerSelection(ClassManager classManager, Request request, ConnectionProperties prop_,
			IDBTable table_, Set<String> unidSet, boolean makeBlobData,
			boolean tentativeRichTextConvertToHtml) {
		super(classManager, request, prop_);
		this.table = table_;
		this.properties = prop_;
		this.unidSet = unidSet;
		// Without a MirroringRequest, every given UNID is read.
		if (request instanceof MirroringRequest) {
			// リクエストの設定が優先されます
			this.makeBlobData = ((MirroringRequest) request).makeBlob;
			this.maxRowNum = ((MirroringRequest) request).maxRowNum;
			this.richTextConvertToHtml = ((MirroringRequest) request).richTextConvertHtml;
		} else {
			this.makeBlobData = makeBlobData;
			this.maxRowNum = unidSet.size();
			this.richTextConvertToHtml = tentativeRichTextConvertToHtml;
		}
	}


	/**
	 * Manual run: builds a schema with one table whose alias Data1 becomes the Form search, loads
	 * a jar into the ClassManager, and submits a 20-row selection with blob columns and no HTML to
	 * a single-thread executor.
	 */
	public static void main(String[] args) {
		ConnectionProperties p = new ConnectionProperties();
		p.setHost("10.0.0.100");
		p.setAuthenticate(new DBUserPass("user", "password"));
		p.setCaptureWithDDL(true);
		p.setCaptureWithColumnInfo(false);
		p.setCaptureWithViewInfo(false);

		p.setCapturingFilter(DBResourceCapturingFilter.MATCHES);
		p.addFilePathRegrex(".*hoge.*");
		ClassManager cm = new ClassManager();
		
		try {
			DBRoot root = new DBRoot();
			IDBSchema sc = new DBSchema(root);
			sc.setName("fuga");
			root.putResource(sc.getName(), sc);

			NotesDBTable tbl = new NotesDBTable(sc);
			tbl.setName("piyo");
			tbl.setAlias("Data1");
			cm.add_lib(new File("C:/tools/eclipse/wk/WolfSQLParser/ext_lib/NCSO.jar"));
			NotesRunnerSelection runner = new NotesRunnerSelection(cm, null, p, tbl, (String)null, 20, true, false);
			ExecutorService ex = Executors.newSingleThreadExecutor();
			ex.submit(runner);
			// shutdown lets the submitted task finish, but the returned Future is discarded, so
			// the result and any exception are never read here.
			ex.shutdown();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private boolean isView() {
		if (table == null) {
			return ((DBTableValue) table).isType_view();
		}
		return ((IDBTable) table).isView();
	}


	@Override
	public ResultSetDataHolder2 call() throws Exception {
		// initClass and createSession run outside the try, so the finally block only recycles a
		// session that was created.
		this.initClass();

		createSession();
		try {
			if (isView()) {
				return callView();
			} else {
				return callTable();
			}
		} finally {
			wolf_session.recycle();
		}
	}

	private void putMeta(WolfItem item) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		putMeta(item, "");
	}
	
	/**
	 * Adds metadata for item name + postfix only once; a name already in metaList returns at once,
	 * so columns keep first-seen order. Size and scale both come from getSize on the bare item
	 * name, so an "_att" column copies the rich text item's type and size.
	 */
	private void putMeta(WolfItem item, String postfix) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		for (MetaInfo metaInfo : metaList) {
			if (metaInfo.columnName.equals(item.getName() + postfix)) {
				return;
			}
		}
		MetaInfo metaInfo = new MetaInfo();
		metaInfo.columnName = item.getName() + postfix;
		metaInfo.columnDisplaySize = item.getType().getSize(item.getName());
		metaInfo.columnType = item.getType().getSQLTypes().getType();
		metaInfo.columnTypeName = item.getType().getSQLTypeName();
		metaInfo.scale = item.getType().getSize(item.getName());
		if (table.getParent() != null) {
			metaInfo.schemaName = table.getParent().getName();
		}
		metaInfo.tableName = table.getName();
		metaList.add(metaInfo);
	}

	/**
	 * Metadata for the UniversalID, HttpURL and NotesURL columns: fixed VARCHAR with size and
	 * scale 4000, added once.
	 */
	private void putMeta(String stringColumnName) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		for (MetaInfo metaInfo : metaList) {
			if (metaInfo.columnName.equals(stringColumnName)) {
				return;
			}
		}
		MetaInfo metaInfo = new MetaInfo();
		metaInfo.columnDisplaySize = 4000;
		metaInfo.columnName = stringColumnName;
		metaInfo.columnType = java.sql.Types.VARCHAR;
		metaInfo.columnTypeName = "VARCHAR";
		metaInfo.scale = 4000;
		if (table.getParent() != null) {
			metaInfo.schemaName = table.getParent().getName();
		}
		metaInfo.tableName = table.getName();
		metaList.add(metaInfo);
	}

	/**
	 * Documentの項目値を1行分として追加します
	 * 
	 * @param doc ドキュメント
	 */
	@SuppressWarnings("unchecked")
	private void doclist2Rdh(WolfDocument doc)
			throws IllegalArgumentException, MalformedURLException,
			SecurityException, IllegalAccessException,
			InvocationTargetException, ClassNotFoundException,
			NoSuchMethodException {
		// Null marks the end of a collection, so callers can pass getNextDocument's result
		// straight in.
		if (doc == null) return;
		// Holds this document's column names in item order, followed by the three ID and URL
		// columns. LinkedHashSet drops repeated item names and keeps that order.
		final Set<String> allKeySets = new LinkedHashSet<String>();
		for (WolfItem item : doc.getItems()) {
			if (item.isIgnoreItem()) {
				continue;
			}
			allKeySets.add(item.getName());
			this.putMeta(item);
			if (item.isRichText() && makeBlobData) {
				allKeySets.add(item.getName() + "_att");
				this.putMeta(item, "_att");
			}
		}
		allKeySets.add(UniversalID);
		this.putMeta(UniversalID);
		allKeySets.add(HttpURL);
		this.putMeta(HttpURL);
		allKeySets.add(NotesURL);
		this.putMeta(NotesURL);

		// The first document fixes the starting column list; later documents only add columns
		// through the loop below.
		if (rdh2 == null) {
			rdh2 = new ResultSetDataHolder2(allKeySets.toArray(new String[allKeySets.size()]), null,
					DatabaseType.DOMINO);
		}
		// Items not yet in rdh2 are appended as new columns, so a later document with an unseen
		// item adds a column at the end rather than losing the value.
		for (WolfItem item : doc.getItems()) {
			if (item.isIgnoreItem()) {
				continue;
			}
			if (!rdh2.hasColumn(item.getName())) {
				this.putMeta(item);
				rdh2.addColumn(item.getName(), null);
			}
			if (item.isRichText() && makeBlobData && !rdh2.hasColumn(item.getName() + "_att")) {
				rdh2.addColumn(item.getName() + "_att", null);
			}
		}

		// The row array is sized to the current column count, and each cell is pre-filled with a
		// null value, so columns this document lacks stay empty.
		StringRecordData[] no_row_records = new StringRecordData[rdh2.getNoRowKeys().length];
		for (int i = 0;i < no_row_records.length;i++) {
			no_row_records[i] = new StringRecordData(null);
		}
		for (String key : allKeySets) {
			try {
				// Indexes from getIndexByName are treated as 1-based, hence idx - 1 into the row
				// array.
				int idx = rdh2.getIndexByName(key);
				if (UniversalID.equals(key)) {
					no_row_records[idx - 1] = new StringRecordData(doc.getUniversalID());
				} else if (HttpURL.equals(key)) {
					no_row_records[idx - 1] = new StringRecordData(doc.getHttpURL());
				} else if (NotesURL.equals(key)) {
					no_row_records[idx - 1] = new StringRecordData(doc.getNotesURL());
				} else {
					// getItemValue supplies the plain value first; for rich text it may then be
					// replaced by HTML.
					if (doc.hasItem(key) && idx >= 0) {
						WolfItem item=doc.getFirstItem(key);
						no_row_records[idx - 1] = getItemValue(doc, key);
						if (item.isRichText()) {
							if (this.richTextConvertToHtml) {
								// リッチテキストの場合、HTMLに変換します
								no_row_records[idx - 1] = new StringRecordData(item.getRichText2HtmlString());
							}
							// Attachments are saved to a directory under FileUtil.TMP_DIR named by
							// the document's UNID. The _att cell holds their absolute paths, so
							// two files give path1 + LINE_SEPARATOR + path2.
							if (makeBlobData && !"$Fonts".equals(item.getName())) {
								String in = item.getName() + "_att";
								File outDir = new File(FileUtil.TMP_DIR, doc.getUniversalID());
								List<File> retFileList = item.saveAttachment(outDir);
								if (retFileList != null) {
									StringBuilder b = new StringBuilder();
									for (File f : retFileList) {
										if (b.length() > 0) {
											// リッチテキストの場合複数ファイルになることがある
											b.append(StringUtil.LINE_SEPARATOR);
										}
										b.append(f.getAbsolutePath());
									}
									no_row_records[rdh2.getIndexByName(in) - 1] = new StringRecordData(b.toString());
								}
							}
						}
						// メモリ解放のため recycle する
						item.recycle();
					}
				}
			} catch (Exception e) {
				// A failure on one column is printed and skipped, so the row is still added with
				// that cell left as pre-filled.
				e.printStackTrace();
			}
		}
		rdh2.addRow(no_row_records);
	}


	@SuppressWarnings("unchecked")
	public ResultSetDataHolder2 callTable() throws Exception {

		WolfDatabase database = getDatabaseByTable(table);
		if (database == null) {
			return null;
		}
		if (!database.isOpen()) {
			database.open();
		}
		
		try {
			// Without a UNID set, the formula is the given query or, when that is empty,
			// Form="alias" (or Form="name" if there is no alias). For example, alias Data1 gives
			// Form="Data1".
			if (this.unidSet == null) {
				String q = null;
				if (StringUtil.isEmpty(dominoSearchQuery)) {
					if (table.hasAlias()) {
						q = String.format("Form=\"%s\"", table.getAlias());
					} else {
						q = String.format("Form=\"%s\"", table.getName());
					}
				} else {
					q  = dominoSearchQuery;
				}
				if (request != null) {
					request.beginTask(String.format("database.search[%s]", q), 1);
				}
				// maxRowNum limits the search itself and is checked again in the loop.
				WolfDocumentCollection docs = database.search(q, maxRowNum);
				int count = docs.getCount();
				fLogger.info(String.format("database.search q=[%s] result count [%d]", q, count));
				if (request != null) {
					request.beginTask(String.format("Document selection[%s] total[%d]", q, count), count);
				}
				
				// The first document is added before the loop. Each pass then fetches and adds the
				// next one, and the null at the end stops the walk after doclist2Rdh ignores it.
				WolfDocument doc = docs.getFirstDocument();
				
				this.doclist2Rdh(doc);
				while (doc != null) {
					doc = docs.getNextDocument();
					this.doclist2Rdh(doc);
					// Progress advances by 2 whenever the row count is even after a document, for
					// example at 2, 4 and 6 rows.
					if (rdh2.getRowCount() % 2 == 0) {
						if (request != null) {
							request.worked(2);
						}
					}
					if (rdh2.getRowCount() >= maxRowNum) {
						fLogger.info("break maxRowNum[" + rdh2.getRowCount() +"]");
						break;
					}
					// At row counts 49, 99, 149 and so on, heap info is logged and a garbage
					// collection is requested.
					if ((rdh2.getRowCount() % 50) == 49) {
						fLogger.info(String.format("do gc. now row count [%d] %s", rdh2.getRowCount(), Util.getHeapInfo()));
						System.gc();
					}
				}
			} else {
				// Each UNID is fetched in the set's iteration order, and the loop stops once
				// maxRowNum rows exist.
				for (String unid : unidSet) {
					WolfDocument doc = database.getDocumentByUNID(unid);
					doclist2Rdh(doc);
					if (rdh2.getRowCount() >= maxRowNum) {
						fLogger.info("break [" + rdh2.getRowCount() +"]");
						break;
					}
					if ((rdh2.getRowCount() % 50) == 49) {
						fLogger.info(String.format("do gc. now row count [%d] %s", rdh2.getRowCount(), Util.getHeapInfo()));
						System.gc();
					}
				}
			}
		} catch (Exception ne) {
			ne.printStackTrace();
			System.out.println(ne.getLocalizedMessage());
			// Unlike callView, the error is printed and then rethrown, so the caller sees the
			// failure.
			throw ne;
		}
		// If no document was read, rdh2 is still null and a one-column no_records holder is
		// returned without metadata. Otherwise metaList becomes the holder's metadata.
		if (rdh2 == null) {
			rdh2 = new ResultSetDataHolder2(new String[] {"no_records"}, null, DatabaseType.DOMINO);
		} else {
			rdh2.setMeta(new ResultSetMetaCopy(metaList));
		}
		return rdh2;
	}

	/**
	 * NotesView の処理
	 */
	public ResultSetDataHolder2 callView() throws Exception {
		WolfView view = getView(table);
		try {
			// Walks the whole view in its order with no row limit; getNextDocument is given the
			// current document.
			for (WolfDocument doc = view.getFirstDocument();doc != null; doc = view.getNextDocument(doc)) {
				this.doclist2Rdh(doc);
			}
			System.out.println(rdh2);
		} catch (Exception ne) {
			// Errors here are printed but not rethrown, so a holder with the rows read so far is
			// still returned.
			ne.printStackTrace();
			System.out.println(ne.getLocalizedMessage());
		}
		if (rdh2 == null) {
			rdh2 = new ResultSetDataHolder2(new String[] {"no_records"}, null, DatabaseType.DOMINO);
		} else {
			rdh2.setMeta(new ResultSetMetaCopy(metaList));
		}

		return rdh2;
	}

	/**
	 * A null or empty vector gives a null cell, and one value gives its string form. Several
	 * values are joined with LINE_SEPARATOR, so [a, b, c] gives a + sep + b + sep + c.
	 */
	private StringRecordData getItemValue(WolfDocument obj, String key) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, SecurityException, NoSuchMethodException {
		@SuppressWarnings("rawtypes")
		Vector v = obj.getItemValue(key);
		if (v == null || v.size() == 0) {
			return new StringRecordData(null);
		}
		if (v.size() == 1) {
			StringBuilder buf = new StringBuilder();
			buf.append(v.get(0));
			return new StringRecordData(buf.toString());
		} else {
			StringBuilder b = new StringBuilder();
			b.append(v.get(0));
			for (int i = 1;i < v.size();i++) {
				b.append(StringUtil.LINE_SEPARATOR).append(v.get(i));
			}
			return new StringRecordData(b.toString());
		}
	}
}
