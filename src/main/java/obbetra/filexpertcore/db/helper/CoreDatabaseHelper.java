/*
 * Defines FeCore.db at version 1 with two tables, setting and statistics, each keyed by an integer
 * _id.
 */
package obbetra.filexpertcore.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpertcore.db.BaseDatabaseHelper;

/**
 * The core's own database: settings and statistics.
 */
public class CoreDatabaseHelper extends BaseDatabaseHelper {

	public CoreDatabaseHelper(Context context) {
		super(context, "FeCore.db", 1);
	}

	@Override
	protected List<String> getCreateStatements() {
		List<String> createSqls = new ArrayList<String>();
		// Its keyName and valueName columns are the ones SettingContentProvider's keyName
		// selection and SettingStore rows use.
		createSqls.add("create table if not exists setting(_id integer primary key,keyName TEXT,valueName TEXT)");
		// Each statement uses "if not exists", so running it again over tables that already exist
		// does no harm.
		createSqls.add("create table if not exists statistics(_id INTEGER PRIMARY KEY,keyName CHAR,value CHAR,time CHAR,flag CHAR)");
		return createSqls;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
