/*
 * Points each table at a database: plugin tables share one SMB database opened on first use, and
 * the other tables use the core database.
 */
package com.valvolio.filexpert.plugins.smb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import obbetra.filexpertcore.db.BaseTable;
import obbetra.filexpertcore.db.CoreTable;

public abstract class SmbBaseTable extends BaseTable {
	/**
	 * Static, so it is opened once per process and reused by every plugin table.
	 */
	private static SQLiteDatabase smbDb;

	protected SmbBaseTable(Context context, boolean isPlugin) {
		if (isPlugin) {
			if (smbDb == null)
				smbDb = new SmbDatabase(context).getWritableDatabase();
			database = smbDb;
		} else {
			database = CoreTable.getCoreDatabase(context);
		}
	}

}
