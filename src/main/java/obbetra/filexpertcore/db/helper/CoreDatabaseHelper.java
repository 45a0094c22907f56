package obbetra.filexpertcore.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpertcore.db.BaseDatabaseHelper;

/**
 * The core's own database.
 */
public class CoreDatabaseHelper extends BaseDatabaseHelper {

	public CoreDatabaseHelper(Context context) {
		super(context, "FeCore.db", 1);
	}

	@Override
	protected List<String> getCreateStatements() {
		return new ArrayList<String>();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
