package obbetra.filexpertcore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import obbetra.filexpertcore.db.helper.CoreDatabaseHelper;

/**
 * A table of the core database, which every such table shares.
 */
public class CoreTable extends BaseTable {
	/**
	 * Static, so every CoreTable in the process shares one open database.
	 */
	private static SQLiteDatabase coreDb;
	private final String tableName;

	public CoreTable(Context context, String tableName) {
		database = getCoreDatabase(context);
		this.tableName = tableName;
	}

	/** The one open core database of the process; the first caller's context opens it. */
	public static SQLiteDatabase getCoreDatabase(Context context) {
		// Opened once; contexts passed on later calls are not used.
		if (coreDb == null)
			coreDb = new CoreDatabaseHelper(context).getWritableDatabase();
		return coreDb;
	}

	@Override
	protected String getTableName() {
		return tableName;
	}
}
