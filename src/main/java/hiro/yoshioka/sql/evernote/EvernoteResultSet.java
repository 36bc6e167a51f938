/*
 * Reads the notes of one notebook or tag through the Evernote NoteStore and caches them as rows of
 * a JDBC result set. The constructor first defines the columns from the selected
 * EvernoteColumnType list, then pages through findNotes, refetches a note only when content,
 * attachment data or tag names are needed, converts each column with getValue and adds the row.
 * All API calls happen in the constructor, so its cost grows with the note count.
 */
package hiro.yoshioka.sql.evernote;

import hiro.yoshioka.sql.AbsCachedResultSet;
import hiro.yoshioka.sql.ResultSetUtil;
import hiro.yoshioka.sql.resource.evernote.EvernoteColumnType;
import hiro.yoshioka.sql.resource.evernote.EvernoteSchemaType;
import hiro.yoshioka.sql.resource.evernote.EvernoteTableType;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteList;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;
import com.evernote.thrift.TException;

/**
 * Evernoteのノートブック(タグのスキーマではタグ)のノートを、APIで読み込んで表にした結果セットです。<br>
 * 各行はノートで、カラムの値はそのgetterで読みます。本文とタグ名は選んだときだけノートごとに読み込みます。
 */
public class EvernoteResultSet extends AbsCachedResultSet {
	/** findNotesで一度に読み込むノート数 */
	static final int FIND_NOTES_MAX = 50;

	/**
	 * @param selectColumnList 取り出すカラム(nullならノートのカラム。リンクされたノートブックのテーブルも同じ)
	 * @param params 条件(notebookGuidに、ノートブックまたはタグのGUID)
	 * @param rsUtil バイナリを出力する設定のとき、添付ファイルのデータを読み込んでファイルに書き出す
	 */
	public EvernoteResultSet(NoteStore.Client noteStore, String authToken, EvernoteSchemaType schemaType,
			EvernoteTableType tableType, List<EvernoteColumnType> selectColumnList, Map<String, Object> params,
			ResultSetUtil rsUtil) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException,
			TException, SQLException {
		// null params means no filter, so findNotes returns notes without a notebook or tag
		// restriction.
		List<EvernoteColumnType> columns = selectColumnList;
		if (columns == null) {
			columns = EvernoteColumnType.getColumnTypeListOf(EvernoteTableType.NoteBook);
		}
		String[] names = new String[columns.size()];
		int[] types = new int[columns.size()];
		String[] typeNames = new String[columns.size()];
		// Three parallel arrays, one entry per column in selection order.
		for (int i = 0; i < columns.size(); i++) {
			names[i] = columns.get(i).name();
			types[i] = columns.get(i).getColumnType().getType();
			typeNames[i] = columns.get(i).getDataTypeString();
		}
		setColumns(tableType.name(), names, types, typeNames);

		NoteFilter filter = new NoteFilter();
		String guid = params == null ? null : (String) params.get(EvernoteColumnType.notebookGuid.name());
		if (guid != null) {
			// EverNoteSQL.countと同じく、タグのスキーマではGUIDはタグ
			if (schemaType == EvernoteSchemaType.Tags) {
				filter.addToTagGuids(guid);
			} else {
				filter.setNotebookGuid(guid);
			}
		}
		List<Note> notes = new ArrayList<Note>();
		NoteList list;
		do {
			// The offset is the count already read, so pages follow on; with 120 notes the offsets
			// are 0, 50 and 100, and after the third page 120 is not below 120, so the loop ends.
			list = noteStore.findNotes(authToken, filter, notes.size(), FIND_NOTES_MAX);
			if (list.getNotesSize() > 0) {
				notes.addAll(list.getNotes());
			}
		} while (list.getNotesSize() > 0 && notes.size() < list.getTotalNotes());

		// findNotesのノートには本文、添付ファイルのデータ、タグ名が無い
		boolean withContent = columns.contains(EvernoteColumnType.content);
		// Attachment bodies are fetched only when binary output is on and the resources column was
		// selected.
		boolean withData = rsUtil.isMakeBlobData() && columns.contains(EvernoteColumnType.resources);
		for (Note note : notes) {
			if (withContent || withData) {
				// Replaces the summary note with a full one, one extra call per note; recognition
				// and alternate data are not requested.
				note = noteStore.getNote(authToken, note.getGuid(), withContent, withData, false, false);
			}
			// Notes without tags skip the call, leaving tag names unset.
			if (columns.contains(EvernoteColumnType.tagNames) && note.getTagGuidsSize() > 0) {
				note.setTagNames(noteStore.getNoteTagNames(authToken, note.getGuid()));
			}
			Object[] row = new Object[columns.size()];
			for (int i = 0; i < columns.size(); i++) {
				row[i] = getValue(note, columns.get(i), rsUtil);
			}
			addRow(row);
		}
		// Leaves the cursor before the first row, so the first next() gives the first note.
		beforeFirst();
	}

	/**
	 * Returns one column's value by calling that column's getter on the note by name.
	 */
	private static Object getValue(Note note, EvernoteColumnType column, ResultSetUtil rsUtil) {
		if (column == EvernoteColumnType.resources) {
			return getResources(note, rsUtil);
		}
		String getter = column.getValueMethod();
		// Columns whose getter is "none" have no value on the note and are always null.
		if ("none".equals(getter)) {
			return null;
		}
		Object v = invoke(note, getter);
		// Thriftの数値は設定されていなくても0(削除されていないノートのdeletedなど)
		if (v instanceof Number) {
			try {
				// Derives the isSet method by dropping the three-letter "get"; for getDeleted on a
				// note never deleted, getDeleted gives 0 and isSetDeleted gives false, so the
				// value becomes null.
				if (!(Boolean) Note.class.getMethod("isSet" + getter.substring(3)).invoke(note)) {
					return null;
				}
			} catch (ReflectiveOperationException e) {
				// getResourcesSizeにはisSetが無い
			}
		}
		return v;
	}

	/**
	 * 添付ファイルの名前(無ければGUID)の一覧です。データを読み込んだときは、ノートのGUIDのフォルダに書き出したパスの一覧
	 */
	private static List<String> getResources(Note note, ResultSetUtil rsUtil) {
		if (!note.isSetResources()) {
			return null;
		}
		List<String> ret = new ArrayList<String>();
		// One entry per attachment, in the note's order.
		for (Resource resource : note.getResources()) {
			String name = resource.getGuid();
			if (resource.isSetAttributes() && resource.getAttributes().isSetFileName()) {
				// Only the last path segment is kept, so a file name of "dir/a.png" becomes
				// "a.png".
				name = new File(resource.getAttributes().getFileName()).getName();
			}
			if (resource.isSetData() && resource.getData().isSetBody()) {
				// Body data is only present when the note was refetched with data, so otherwise
				// the name or GUID stays.
				name = rsUtil.makeBinary(note.getGuid(), resource.getData().getBody(), name);
			}
			ret.add(name);
		}
		return ret;
	}
}
