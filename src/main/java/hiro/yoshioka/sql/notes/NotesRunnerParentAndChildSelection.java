/*
 * Reads Domino documents of one form, or of a given set of universal IDs, into a child result
 * holder, then loads the documents those children name in $REF into a parent holder. call() opens
 * the session, runs callTable(), and recycles the session even when callTable throws. doclist2Rdh
 * turns each document into one row: columns come from the first document it gets and grow as later
 * documents bring new item names. Once both holders are filled, callTable links children to
 * parents through a shared generated UUID, stamps a type value and rewrites date strings. The
 * result is {parent, child}, and both are null when no child document was read.
 */
package hiro.yoshioka.sql.notes;

import hiro.yoshioka.classmanager.ClassManager;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sdh.StringRecordData;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.notes.reflect.WolfDatabase;
import hiro.yoshioka.sql.notes.reflect.WolfDocument;
import hiro.yoshioka.sql.notes.reflect.WolfDocumentCollection;
import hiro.yoshioka.sql.notes.reflect.WolfItem;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.DBResourceCapturingFilter;
import hiro.yoshioka.sql.params.DBUserPass;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.notes.NotesDBTable;
import hiro.yoshioka.util.StringUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 接続情報とテーブル情報から<br>
 * maxRowNumの件数まで、子ドキュメントとその親ドキュメントを取り出す<br>
 *
 */
public class NotesRunnerParentAndChildSelection extends AbsNotesRunner implements Callable<ResultSetDataHolder2[]> {

	/**
	 * Cast from the IDBTable argument, so a constructor throws ClassCastException for any other
	 * table type.
	 */
	NotesDBTable table;
	ConnectionProperties properties;

	// 読み込む子ドキュメントの最大件数
	int maxRowNum;

	/**
	 * UniversalIDをkeyにしてアクセス
	 */
	Set<String> unidSet;

	/**
	 * Each holder is created by the first document routed to it and stays null if none arrives.
	 */
	ResultSetDataHolder2 rdhChild;
	ResultSetDataHolder2 rdhParent;

	/**
	 * コンストラクタ
	 * 
	 * @param manager
	 * @param properties
	 * @param table
	 * @param maxRowNum
	 *            読み込む子ドキュメントの最大件数
	 */
	public NotesRunnerParentAndChildSelection(ClassManager manager, ConnectionProperties properties, IDBTable table, int maxRowNum) {
		super(manager, properties);
		this.table = (NotesDBTable) table;
		this.properties = properties;
		this.maxRowNum = maxRowNum;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param manager
	 * @param properties
	 * @param table
	 * @param unidSet
	 *            取得する子ドキュメントのUniversalIDのセット
	 */
	public NotesRunnerParentAndChildSelection(ClassManager manager, ConnectionProperties properties, IDBTable table, Set<String> unidSet) {
		super(manager, properties);
		this.table = (NotesDBTable) table;
		this.properties = properties;
		this.unidSet = unidSet;
		if (unidSet != null) {
			// maxRowNum becomes the set size so the read can stop once every UNID is loaded; with
			// a null set it keeps its default of 0.
			maxRowNum = unidSet.size();
		}
	}

	/**
	 * mainターミナルで実行するためのメソッド
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		ConnectionProperties p = new ConnectionProperties();
		p.setHost("10.0.0.100");

		p.setAuthenticate(new DBUserPass("user", "password"));

		p.setCaptureWithDDL(true);
		p.setCaptureWithColumnInfo(false);
		p.setCaptureWithViewInfo(false);
		p.setCapturingFilter(DBResourceCapturingFilter.MATCHES);
		p.addTitleRegrex(".*hoge.*");
		ClassManager cm = new ClassManager();
		try {
			DBRoot root = new DBRoot();
			IDBSchema sc = new DBSchema(root);
			sc.setName("piyo");
			root.putResource(sc.getName(), sc);
			NotesDBTable tbl = new NotesDBTable(sc);
			tbl.setName("Response");
			tbl.setAlias("Response");
			cm.add_lib(new File("C:/tools/eclipse/wk/WolfSQLParser/ext_lib/NCSO.jar"));
			// Limits the run to 10 child rows; future.get() blocks until call() ends and wraps any
			// failure in an ExecutionException.
			NotesRunnerParentAndChildSelection runner = new NotesRunnerParentAndChildSelection(cm, p, tbl, 10);
			ExecutorService ex = Executors.newSingleThreadExecutor();
			Future<ResultSetDataHolder2[]> future = ex.submit(runner);
			ResultSetDataHolder2[] rdh = future.get();
			ex.shutdown();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Callable Interfaceを実装
	 */
	@Override
	public ResultSetDataHolder2[] call() throws Exception {
		// initClass and createSession run first so that wolf_session exists for callTable and for
		// the finally block.
		initClass();
		createSession();
		try {
			System.out.println("server =" + server);
			System.out.println("table.getName() =" + table.getName());
			return callTable();
		} finally {
			wolf_session.recycle();
		}
	}
	
	/**
	 * ドキュメント1個をrdhの1行にする　addRow()メソッドで格納する
	 * 
	 * @param doc
	 *            WolfDocument 対象ドキュメント
	 * @param isChild
	 *            boolean 子のrdhに格納する場合 true、親のrdhに格納する場合 false
	 * @throws IllegalArgumentException
	 * @throws MalformedURLException
	 * @throws SecurityException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private void doclist2Rdh(WolfDocument doc, boolean isChild) throws IllegalArgumentException, MalformedURLException,
			SecurityException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, NoSuchMethodException {
		// A null document adds no row, so callers can pass getNextDocument or getDocumentByUNID
		// results straight in.
		if (doc == null) {
			return;
		}
		Set<String> allKeySets = new LinkedHashSet<String>();
		ResultSetDataHolder2 targetRdh = null;
		if (isChild) {
			// The first child document fixes the columns: its non-ignored item names in item
			// order, with UniversalID appended last by the LinkedHashSet.
			if (rdhChild == null) { //初めだけ column を定義
				for (WolfItem item : doc.getItems()) {
					if (item.isIgnoreItem()) {
						continue;
					}
					allKeySets.add(item.getName());
				}
				allKeySets.add(UniversalID);				
				rdhChild = new ResultSetDataHolder2(allKeySets.toArray(new String[allKeySets.size()]), null, DatabaseType.DOMINO);
			}
			targetRdh = rdhChild;
		}
		else {
			if (rdhParent == null) { //初めだけ column を定義
				for (WolfItem item : doc.getItems()) {
					if (item.isIgnoreItem()) {
						continue;
					}
					allKeySets.add(item.getName());
				}
				allKeySets.add(UniversalID);				
				rdhParent = new ResultSetDataHolder2(allKeySets.toArray(new String[allKeySets.size()]), null, DatabaseType.DOMINO);
			}
			targetRdh = rdhParent;
		}

		// When the holder already existed, allKeySets is still empty and is refilled from the
		// holder's keys, so record slots line up with the existing columns.
		if (allKeySets.size() == 0) {
			// 現在のrdhからキーを調べて、設定しておく
			for (String key : targetRdh.getNoRowKeys()) {
				allKeySets.add(key);
			}
		}

		// Item names the holder lacks become new columns at the end; e.g. with keys A, B,
		// UniversalID, a document holding A and C adds column C and yields the record A, null,
		// UniversalID, C.
		for (WolfItem item : doc.getItems()) {
			if (item.isIgnoreItem()) {
				continue;
			}
			if (!allKeySets.contains(item.getName())) {
				allKeySets.add(item.getName());
				targetRdh.addColumn(item.getName(), null);
			}
		}

		int iCol = 0;
		System.out.println("akkKeys=" + allKeySets);
		// The record has one slot per column, including the columns added just above.
		StringRecordData[] record = new StringRecordData[allKeySets.size()];
		// The record is built in allKeySets order; if a value throws, its slot is left null and
		// iCol still moves on to the next column.
		for (String key : allKeySets) {
			try {
				if (UniversalID.equals(key)) {
					record[iCol] = new StringRecordData(doc.getUniversalID());
				} else if (doc.hasItem(key)) {
					// The item is fetched only so it can be recycled after getItemValue reads its
					// value.
					WolfItem item = doc.getFirstItem(key);
					record[iCol] = getItemValue(doc, key);
					item.recycle();
				} else {
					record[iCol] = new StringRecordData(null);
				}
				iCol++;
			} catch (Exception e) {
				e.printStackTrace();
				iCol++;
			}
		}
		targetRdh.addRow(record);
	}

	/**
	 * テーブルから子ドキュメントとその親ドキュメントを取り出してrdhにする
	 * 
	 * @return ResultSetDataHolder2[] 親のrdhと子のrdh
	 * @throws Exception
	 */
	public ResultSetDataHolder2[] callTable() throws Exception {
		// The database is opened only if it is not already open; the method does not recycle it.
		WolfDatabase database = getDatabaseByTable(table);
		System.out.println("database =" + database);
		if (!database.isOpen()) {
			database.open();
		}

		try {
			if (unidSet == null) {
				String query = null;
				if (table.hasAlias()) {
					// The alias wins over the name in the Form formula.
					query = String.format("Form=\"%s\"", table.getAlias());
				} else {
					query = String.format("Form=\"%s\"", table.getName());
				}
				System.out.println("query=" + query);
				// The search limit of 20 documents caps the form path.
				WolfDocumentCollection docs = database.search(query, 20);

				System.err.println("--------------------");
				System.out.println("result count=" + docs.getCount());

				//////////////////////////////// ドキュメント読み込み
				WolfDocument doc = docs.getFirstDocument();
				// The first document is read before the loop, and each pass fetches the next one,
				// so the loop ends on the null that doclist2Rdh ignores.
				doclist2Rdh(doc, true);

				while (doc != null) {
					doc = docs.getNextDocument();
					doclist2Rdh(doc, true);

					System.out.println(rdhChild.getRowCount() + "/" + maxRowNum);
					// Reading stops at maxRowNum rows or at 20 rows, whichever comes first; e.g.
					// maxRowNum 10 stops at 10 and maxRowNum 50 stops at 20.
					if (rdhChild.getRowCount() >= maxRowNum) {
						System.out.println("break [" + rdhChild.getRowCount() + "]");
						break; // whileをぬける
					} else if (rdhChild.getRowCount() >= 20) { // Documentsの[20]件読み込んだら、ぬける
						System.out.println("break 20[" + rdhChild.getRowCount() + "]");
						break; // whileをぬける
					}
				}
			} else {
				for (String unid : unidSet) {
					WolfDocument doc = database.getDocumentByUNID(unid);
					System.out.println("unid=" + unid + "  doc=" + doc);
					doclist2Rdh(doc, true);
					// rdhChild stays null until a UNID yields a document, so the count checks are
					// skipped until then.
					if (rdhChild == null) {
						continue;
					}

					System.out.println(rdhChild.getRowCount() + "/" + maxRowNum);
					if (rdhChild.getRowCount() >= maxRowNum) {
						System.out.println("break [" + rdhChild.getRowCount() + "]");
						break; // forをぬける
					} else if (rdhChild.getRowCount() >= 20) { // Documentsの[20]件読み込んだら、ぬける
						System.out.println("break 20[" + rdhChild.getRowCount() + "]");
						break; // forをぬける
					}

				}
			}

			// No child rows were read, so rdhParent was never built either and both slots are
			// null.
			if (rdhChild == null) {
				return new ResultSetDataHolder2[] { rdhParent, rdhChild };
			}
			//////////////////////////// 親子関係の列を追加し、リプライ先を集める
			rdhChild.addColumn("parent", null);
			rdhChild.addColumn("thread_id", null);
			rdhChild.addColumn("type", null);
			Set<String> refSet = new LinkedHashSet<String>();
			Map<String, String> refUuidMap = new HashMap<String, String>();
			for (int i = 0; i < rdhChild.getRowCount(); i++) {
				String ref = rdhChild.getStringData(i, "$REF");
				if (!StringUtil.isEmpty(ref)) {
					refSet.add(ref);
				}
				// Children replying to the same parent share one UUID used for both parent and
				// thread_id, so parent rows can be joined to their children by that value.
				String uuid = refUuidMap.get(ref);
				if (uuid == null) {
					// A child with an empty $REF gets a fresh UUID that is not stored, so it
					// shares it with no one; e.g. children c1 and c2 with $REF P share u1, while
					// c3 without $REF gets its own u2.
					uuid = UUID.randomUUID().toString();
					if (!StringUtil.isEmpty(ref)) {
						refUuidMap.put(ref, uuid);
					}
				}
				rdhChild.changeString(i, "parent", uuid);
				rdhChild.changeString(i, "thread_id", uuid);
				rdhChild.changeString(i, "type", "6151GP4IDK");
			}

			// refSet holds each parent UNID once, in first-seen order, so each parent is fetched
			// once and yields one row.
			for (String unid : refSet) {
				WolfDocument doc = database.getDocumentByUNID(unid);
				doclist2Rdh(doc, false);
			}

			if (rdhParent == null) {
				// When no parent document was found, a holder with only the UniversalID column is
				// made so the addColumn calls below still have a target.
				rdhParent = new ResultSetDataHolder2(new String[] { UniversalID }, null, DatabaseType.DOMINO);
			}
			rdhParent.addColumn("id", null);
			rdhParent.addColumn("thread_id", null);
			rdhParent.addColumn("type", null);
			String uuid = "";
			// Each child's $REF is matched against the parent's UniversalID column, copying the
			// child's thread_id into that parent's id and thread_id. Children sharing a parent
			// carry the same thread_id.
			for (int j = 0; j < rdhChild.getRowCount(); j++) {
				String childuuid = rdhChild.getStringData(j, "$REF");
				String thread_id = rdhChild.getStringData(j, "thread_id");
				rdhParent.changeStringMatchedRow(UniversalID, childuuid, "id", thread_id);
				rdhParent.changeStringMatchedRow(UniversalID, childuuid, "thread_id", thread_id);
			}
			// Every parent row gets the same type value, including parents that no child matched.
			for (int i = 0; i < rdhParent.getRowCount(); i++) {
				rdhParent.changeString(i, "type", "6151GP4IPY");
			}			

			//////////////////////////// 日付形式の変換
			String[] keys = rdhChild.getKey();
			// In each column whose name ends in "Date", a value shaped a/b/c d:e:f with any suffix
			// becomes "dt" followed by a-b-c d:e:f, and the suffix is dropped; values of other
			// shapes are left unchanged.
			for (int i = 0; i < keys.length; i++) {
				if (!keys[i].endsWith("Date")) {
					continue;
				}
				for (int j = 0; j < rdhChild.getRowCount(); j++) {
					String date = rdhChild.getStringData(j, keys[i]);
					if (StringUtil.isEmpty(date)) {
						continue;
					}
					if (date.matches("\\d+/\\d+/\\d+ \\d+:\\d+:\\d+.*")) {
						date = date.replaceAll("(\\d+)/(\\d+)/(\\d+) (\\d+):(\\d+):(\\d+).*", "dt$1-$2-$3 $4:$5:$6");
						// The column is addressed by its index i, which matches its place in the
						// getKey() array.
						rdhChild.changeString(j, i, date);
					}
				}
			}

			////////////////////////////
			keys = rdhParent.getKey();
			for (int i = 0; i < keys.length; i++) {
				if (!keys[i].endsWith("Date")) {
					continue;
				}
				for (int j = 0; j < rdhParent.getRowCount(); j++) {
					String date = rdhParent.getStringData(j, keys[i]);
					if (StringUtil.isEmpty(date)) {
						continue;
					}
					if (date.matches("\\d+/\\d+/\\d+ \\d+:\\d+:\\d+.*")) {
						date = date.replaceAll("(\\d+)/(\\d+)/(\\d+) (\\d+):(\\d+):(\\d+).*", "dt$1-$2-$3 $4:$5:$6");
						rdhParent.changeString(j, i, date);
					}
				}
			}
		} catch (Exception ne) {
			// The failure is logged and then rethrown to the caller of call().
			ne.printStackTrace();
			System.out.println(ne.getLocalizedMessage());
			throw ne;
		}

		System.out.println("return " + rdhChild);
		return new ResultSetDataHolder2[] { rdhParent, rdhChild };
	}

	/**
	 * WolfDocument からアイテムの値を取り出す<br>
	 * 複数値の場合は改行で連結する<br>
	 * 
	 * @param obj
	 * @param key
	 * @return
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	private StringRecordData getItemValue(WolfDocument obj, String key) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, SecurityException, NoSuchMethodException {
		// Builds one string from all values of the item, joined with StringUtil.LINE_SEPARATOR;
		// e.g. values x and y give "x", a separator, then "y".
		StringBuilder buf = null;
		Vector v = obj.getItemValue(key);
		// A missing or empty value vector gives a record holding null, the same as an absent item.
		if (v == null || v.size() == 0) {
			return new StringRecordData(null);
		}

		buf = new StringBuilder();
		buf.append(v.get(0));
		for (int i = 1; i < v.size(); i++) {
			buf.append(StringUtil.LINE_SEPARATOR).append(v.get(i));
		}
		// For $FILE the values are only printed as well; the returned string is built the same way
		// as for any other item.
		if ("$FILE".equals(key)) {
			System.out.println("vec=" + obj.getItemValue(key));
			System.out.println("str=" + obj.getItemValueString(key));
		}

		return new StringRecordData(buf.toString());
	}

}
