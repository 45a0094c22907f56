/*
 * Builds a SQLite database by running, in list order, each statement a subclass returns when
 * SQLiteOpenHelper first creates the file.
 */
package obbetra.filexpertcore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Creates its database from the statements a subclass gives.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {
	protected Context context;

	public BaseDatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
		this.context = context;
	}

	protected abstract List<String> getCreateStatements();

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database is created, so an existing file never sees statements added
		// to the list later.
		for (String sql : getCreateStatements()) {
			db.execSQL(sql);
		}
	}
}
