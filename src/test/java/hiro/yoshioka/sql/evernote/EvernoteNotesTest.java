/*
 * Exercises EverNoteSQL.getRdh for notebook tables with no network. createSql uses reflection to
 * put a logged-in user on shard s1, a token, and a map from shard ids to FakeNoteStore clients
 * into private fields of the instance. Each fake appends its calls to the shared calls list and
 * serves three notes two per page, so the tests can assert both the rows and the exact order of
 * store calls. The first test reads a notebook on the user's shard with all columns; the second
 * passes a shardId and a column list.
 */
package hiro.yoshioka.sql.evernote;

import static org.junit.Assert.assertEquals;

import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.resource.evernote.EvernoteColumnType;
import hiro.yoshioka.sql.resource.evernote.EvernoteSchemaType;
import hiro.yoshioka.sql.resource.evernote.EvernoteTableType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteList;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.edam.type.User;

/**
 * A notebook of an Evernote connection queried as a table: the notes are found page by page with
 * the notebook guid as filter, one row per note. The note store of each shard is replaced by a
 * subclass that serves three notes, two per page.
 */
public class EvernoteNotesTest {

	/** 2020-01-15 12:00 UTC */
	static final long CREATED = 1579089600000L;

	/**
	 * JUnit builds a new test object for each test method, so every test starts with an empty log.
	 */
	final List<String> calls = new ArrayList<String>();

	/**
	 * Only the three calls on the query path are overridden; super(null) gives the client no
	 * protocol, so only these overrides are meant to run.
	 */
	class FakeNoteStore extends NoteStore.Client {
		final String fShard;

		FakeNoteStore(String shard) {
			super(null);
			fShard = shard;
		}

		public NoteList findNotes(String token, NoteFilter filter, int offset, int maxNotes) {
			calls.add(String.format("%s:find(%s,%s,%d)", fShard, token, filter.getNotebookGuid(), offset));
			// The total is fixed at 3 and a page holds at most two notes: offset 0 yields n0 and
			// n1, offset 2 yields n2, so the caller has to advance by the notes received and stop
			// at the total.
			NoteList ret = new NoteList(offset, 3, new ArrayList<Note>());
			for (int i = offset; i < Math.min(offset + 2, 3); i++) {
				Note n = new Note();
				n.setGuid("n" + i);
				n.setTitle("title" + i);
				n.setContentLength(10 + i);
				n.setCreated(CREATED);
				// Only n0 carries tag guids and a resource with a directory path, which later
				// tests look for.
				if (i == 0) {
					n.setTagGuids(Arrays.asList("t1", "t2"));
					Resource r = new Resource();
					ResourceAttributes attributes = new ResourceAttributes();
					attributes.setFileName("dir/a.png");
					r.setAttributes(attributes);
					n.addToResources(r);
				}
				ret.addToNotes(n);
			}
			return ret;
		}

		public Note getNote(String token, String guid, boolean withContent, boolean withResourcesData,
				boolean withResourcesRecognition, boolean withResourcesAlternateData) {
			calls.add(String.format("%s:getNote(%s,%b,%b)", fShard, guid, withContent, withResourcesData));
			Note n = new Note();
			n.setGuid(guid);
			// Content wraps the guid so that each row can be matched to the note that was read.
			n.setContent("<en-note>" + guid + "</en-note>");
			n.setCreated(CREATED);
			if ("n0".equals(guid)) {
				n.setTagGuids(Arrays.asList("t1", "t2"));
			}
			return n;
		}

		public List<String> getNoteTagNames(String token, String guid) {
			calls.add(String.format("%s:tagNames(%s)", fShard, guid));
			// The same two names come back for any guid; only which notes get asked is under test.
			return Arrays.asList("red", "blue");
		}
	}

	/**
	 * The names have to match EverNoteSQL's private fields exactly, or set fails with
	 * NoSuchFieldException.
	 */
	private EverNoteSQL createSql() throws Exception {
		EverNoteSQL sql = new EverNoteSQL();
		User user = new User();
		user.setShardId("s1");
		Map<String, NoteStore.Client> shards = new HashMap<String, NoteStore.Client>();
		shards.put("s1", new FakeNoteStore("s1"));
		shards.put("s2", new FakeNoteStore("s2"));
		set(sql, "loginUser", user);
		set(sql, "authToken", "token");
		set(sql, "shardNoteStoreMap", shards);
		return sql;
	}

	@Test
	public void notebookNotesArePagedAndReadWithContentAndTagNames() throws Exception {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("notebookGuid", "nb1");
		ResultSetDataHolder2 rdh = createSql().getRdh(EvernoteSchemaType.NoteBook, EvernoteTableType.NoteBook,
				null, params);

		// Both pages are found first, then each note is read with content but without resource
		// data; tag names are requested only for n0, the one note with tag guids.
		assertEquals(Arrays.asList("s1:find(token,nb1,0)", "s1:find(token,nb1,2)", "s1:getNote(n0,true,false)",
				"s1:tagNames(n0)", "s1:getNote(n1,true,false)", "s1:getNote(n2,true,false)"), calls);
		assertEquals(3, rdh.getRowCount());
		assertEquals("n0", rdh.getStringData(0, "guid"));
		assertEquals("<en-note>n2</en-note>", rdh.getStringData(2, "content"));
		assertEquals("2020-01-15", rdh.getStringData(0, "created"));
		// A note with no deletion time shows an empty string rather than null.
		assertEquals("", rdh.getStringData(0, "deleted"));
		assertEquals("[red, blue]", rdh.getStringData(0, "tagNames"));
		assertEquals("", rdh.getStringData(1, "tagNames"));
	}

	@Test
	public void linkedNotebookIsReadOnOwnersShardWithSelectedColumns() throws Exception {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("notebookGuid", "ref1");
		params.put("shardId", "s2");
		ResultSetDataHolder2 rdh = createSql().getRdh(EvernoteSchemaType.LinkedNoteBook,
				EvernoteTableType.LinkedNoteBook, Arrays.asList(EvernoteColumnType.title,
						EvernoteColumnType.contentLength, EvernoteColumnType.resources), params);

		// The column list has neither content nor tag names, so no getNote or tagNames call is
		// made; the shardId parameter sends the finds to s2 instead of the user's s1.
		assertEquals(Arrays.asList("s2:find(token,ref1,0)", "s2:find(token,ref1,2)"), calls);
		assertEquals(3, rdh.getRowCount());
		assertEquals("title1", rdh.getStringData(1, "title"));
		assertEquals("11", rdh.getStringData(1, "contentLength"));
		// Only n0 has a resource; its path dir/a.png is shown as the file name alone.
		assertEquals("[a.png]", rdh.getStringData(0, "resources"));
	}

	/**
	 * getDeclaredField searches only the runtime class itself, not its superclasses.
	 */
	static void set(Object target, String name, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}
}
