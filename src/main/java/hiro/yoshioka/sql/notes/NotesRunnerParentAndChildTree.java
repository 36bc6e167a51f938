/*
 * Reads up to 20000 documents of one form into ParentChildNode entries keyed by universal ID,
 * links each node to the node its $REF names, then gathers thread heads under root and prints the
 * tree with dump. allMap and root are fields that are filled by doclist2Rdh and callTable and
 * never cleared, so a second run adds to the first. call() creates the session, runs callTable,
 * and recycles the session afterward. The returned array is always empty; the result is the
 * printed tree.
 */
package hiro.yoshioka.sql.notes;

import hiro.yoshioka.classmanager.ClassManager;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.notes.reflect.WolfDatabase;
import hiro.yoshioka.sql.notes.reflect.WolfDocument;
import hiro.yoshioka.sql.notes.reflect.WolfDocumentCollection;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.DBResourceCapturingFilter;
import hiro.yoshioka.sql.params.DBUserPass;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.notes.NotesDBTable;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * フォームのドキュメントを読み込み、親子関係のツリーを構築して出力する
 * 
 */
public class NotesRunnerParentAndChildTree extends AbsNotesRunner implements Callable<ResultSetDataHolder2[]> {

	NotesDBTable table;
	ConnectionProperties properties;

	/**
	 * コンストラクタ
	 * 
	 * @param manager
	 * @param properties
	 * @param table
	 */
	public NotesRunnerParentAndChildTree(ClassManager manager, ConnectionProperties properties, IDBTable table) {
		super(manager, properties);
		// The cast throws ClassCastException when the table is not a NotesDBTable.
		this.table = (NotesDBTable) table;
		this.properties = properties;
	}

	/**
	 * mainターミナルで実行するためのメソッド
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		ConnectionProperties p = new ConnectionProperties();
		p.setHost("10.0.0.100:8585");

		p.setAuthenticate(new DBUserPass("admin", "password"));
		
		p.setCaptureWithDDL(true);
		p.setCaptureWithColumnInfo(false);
		p.setCaptureWithViewInfo(false);
		p.setCapturingFilter(DBResourceCapturingFilter.MATCHES);
		p.addFilePathRegrex(".*hoge.*");
		ClassManager cm = new ClassManager();
		try {
			DBRoot root = new DBRoot();
			IDBSchema sc = new DBSchema(root);
			sc.setName("name");
			root.putResource(sc.getName(), sc);
			NotesDBTable tbl = new NotesDBTable(sc);
			tbl.setName("Res");
			tbl.setAlias("Res0");
			cm.add_lib(new File("C:/tools/eclipse/wk/WolfSQLParser/ext_lib/NCSO.jar"));
			NotesRunnerParentAndChildTree runner = new NotesRunnerParentAndChildTree(cm, p, tbl);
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
		// initClass and createSession must run before callTable, and the finally block recycles
		// wolf_session even on failure.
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

	Map<String, ParentChildNode> allMap = new HashMap<String, ParentChildNode>();
	ParentChildNode root = new ParentChildNode();


	private void doclist2Rdh(WolfDocument doc) throws IllegalArgumentException, MalformedURLException,
			SecurityException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, NoSuchMethodException {
		if (doc == null) {
			return;
		}
		int iCol = 0;
		ParentChildNode pc = new ParentChildNode();
		// Only the ID, trimmed subject, $REF and sender name are copied; a document whose ID is
		// already in allMap replaces the earlier node.
		pc.universalID = doc.getUniversalID();
		pc.subject = doc.getItemValueString("subject").trim();
		pc.ref = doc.getItemValueString("$REF");
		pc.name = doc.getItemValueString("DisplayFromN");		
		allMap.put(pc.universalID, pc);
		// The document is recycled after its values are copied, so only the ParentChildNode holds the data
		// afterward.
		doc.recycle();
	}

	/**
	 * テーブルからドキュメントを取り出し、親子ツリーを構築して出力する
	 * 
	 * @return ResultSetDataHolder2[] 空の配列
	 * @throws Exception
	 */
	public ResultSetDataHolder2[] callTable() throws Exception {
		WolfDatabase database = getDatabaseByTable(table);
		System.out.println("database =" + database);
		if (!database.isOpen()) {
			database.open();
		}

		try {
			String query = null;
			if (table.hasAlias()) {
				query = String.format("Form=\"%s\"", table.getAlias());
			} else {
				query = String.format("Form=\"%s\"", table.getName());
			}
			System.out.println("query=" + query);
			// The search is capped at 20000 documents, and all of them are loaded with no row
			// limit.
			WolfDocumentCollection docs = database.search(query, 20000);

			System.err.println("--------------------");
			System.out.println("result count=" + docs.getCount());

			//////////////////////////////// 全件検索
			WolfDocument doc = docs.getFirstDocument();
			doclist2Rdh(doc);

			while (doc != null) {
				doc = docs.getNextDocument();
				doclist2Rdh(doc);
			}			
			
			
			//////////////////////////// 親に子を加える
			for (ParentChildNode p:allMap.values()){
				ParentChildNode parent = allMap.get(p.ref);
				if (parent != null){
					parent.addChild(p);
				}
			}
			
			System.out.println("allMap.size="+allMap.size());			
						
			
			for (ParentChildNode p:allMap.values()){
				// Only nodes that have children and report no parent become thread heads; a reply
				// with no children whose parent was not loaded is left out of the tree.
				if (p.hasChild() && !p.hasParent()){
					if (p.ref == null || p.ref.length() == 0){
						root.addChild(p);
						continue;
					}
					// When root already holds this node's parent, the node joins it there instead
					// of fetching the parent again.
					if (root.hasChild() && root.childMap.containsKey(p.ref)){
						ParentChildNode parent = root.getChild(p.ref);
						parent.addChild(p);
						continue;
					}
					
					// A parent outside the search is fetched by UNID and wrapped in a new node
					// that is not added to allMap and carries no name.
					WolfDocument docP  = database.getDocumentByUNID(p.ref);
					if (docP != null){
						ParentChildNode pc = new ParentChildNode();
						pc.universalID = docP.getUniversalID();
						pc.subject = docP.getItemValueString("subject");
						pc.ref = docP.getItemValueString("$REF");
						docP.recycle();
						pc.addChild(p);
						root.addChild(pc);
					} else {
						System.err.println("no parent!!!!!["+p.ref+"]");	
					}
				}				
			}
			
			// The tree is printed starting at depth 0.
			root.dump(0);
			
		} catch (Exception ne) {
			// The exception is logged and not rethrown, so the caller still gets the empty array,
			// and the finally block recycles the database in every case.
			ne.printStackTrace();
			System.out.println(ne.getLocalizedMessage());
		} finally {
			database.recycle();
		}

		return new ResultSetDataHolder2[] {};
	}

}
