/*
 * Access to the smb_file table, where rows are found by account id and _data path together.
 */
package com.valvolio.filexpert.plugins.smb.db;

import android.content.Context;
import android.database.Cursor;

public class SmbFileTable extends SmbBaseTable {
	public SmbFileTable(Context context) {
		super(context, true);
	}

	@Override
	protected String getTableName() {
		return "smb_file";
	}

	public Cursor findByAccountAndPath(int accountId, String data) {
		// accountId is passed as text because selection arguments must be strings.
		return super.query(null, "accountId = ? and _data = ?", new String[] { String.valueOf(accountId), data }, null);
	}
}
