package obbetra.filexpertcore.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One table of a database; subclasses open the database and name the table.
 */
public abstract class BaseTable {
	protected SQLiteDatabase database;

	protected abstract String getTableName();

	/**
	 * The cursor comes back on its first row, so a caller may read it at once.
	 */
	public Cursor query(String[] projection, String selection, String[] args, String orderBy) {
		Cursor cursor = database.query(getTableName(), projection, selection, args, null, null, orderBy);
		// On an empty result the cursor sits past the end, so check getCount before reading.
		cursor.moveToFirst();
		return cursor;
	}

	public long insert(ContentValues values) {
		return database.insert(getTableName(), null, values);
	}

	public int update(ContentValues values, String selection, String[] args) {
		return database.update(getTableName(), values, selection, args);
	}

	public int delete(String selection, String[] args) {
		return database.delete(getTableName(), selection, args);
	}

	/**
	 * Same as delete.
	 */
	public int deleteWhere(String selection, String[] args) {
		return delete(selection, args);
	}

	/**
	 * After a folder rename: the folder's row (at oldPath) takes newPath and the new name, and
	 * every row below it moves from the old path to the new one.
	 */
	public void updateDirPath(String newPath, String oldPath, String newName, String oldName) {
		// A trailing / is dropped to match how rows store paths, e.g. /a/b/ becomes /a/b.
		String newDir = newPath.endsWith("/") ? newPath.substring(0, newPath.length() - 1) : newPath;
		String oldDir = oldPath.endsWith("/") ? oldPath.substring(0, oldPath.length() - 1) : oldPath;
		ContentValues values = new ContentValues();
		values.put("_data", newDir);
		// Only the part after the last / is kept; a name without / is kept whole.
		values.put("title", newName.substring(newName.lastIndexOf('/') + 1));
		database.update(getTableName(), values, "_data = ?", new String[] { oldDir });
		// E.g. oldDir /a/b (4 chars), newDir /x: rows whose first 5 chars are /a/b/ get /x/ plus
		// their text from char 6, so /a/b/c becomes /x/c.
		database.execSQL("update " + getTableName() + " set _data = ? || substr(_data, ?) where substr(_data, 1, ?) = ?",
				new Object[] { newDir + "/", oldDir.length() + 2, oldDir.length() + 1, oldDir + "/" });
	}
}
