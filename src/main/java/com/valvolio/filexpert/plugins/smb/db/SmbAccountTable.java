/*
 * Queries and updates for the smb_account table in the plugin's shared database. The finders
 * return open cursors that the caller must close. loginTime, set by updateLoginTime, orders the
 * rows so that both getLast methods read the most recently logged-in account.
 */
package com.valvolio.filexpert.plugins.smb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Date;

public class SmbAccountTable extends SmbBaseTable {
	public SmbAccountTable(Context context) {
		super(context, true);
	}

	@Override
	protected String getTableName() {
		return "smb_account";
	}

	public Cursor findByAddress(String serverAddress) {
		return super.query(null, "serveraddress = ? ", new String[] { serverAddress }, null);
	}

	public Cursor findById(String id) {
		return super.query(null, "_id = ? ", new String[] { id }, null);
	}

	public Cursor findByAccount(String account) {
		return super.query(null, "account = ? ", new String[] { account }, null);
	}

	public void updateLoginTime(String id) {
		ContentValues v = new ContentValues();
		// Milliseconds since the epoch, so a larger value means a more recent login.
		v.put("loginTime", new Date().getTime());
		super.update(v, "_id = ?", new String[] { id });
	}

	public String getLastAccount() {
		String lastAccount = null;
		// SQLite puts null loginTime values last under DESC, so rows saved by the scanner come
		// after any row that has logged in. An empty table gives null.
		Cursor cursor = super.query(null, null, null, "loginTime DESC");
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			lastAccount = cursor.getString(cursor.getColumnIndex("account"));
		}
		if (cursor != null)
			cursor.close();
		return lastAccount;
	}

	public String getLastAccountUri() {
		String lastAccountUri = null;
		Cursor cursor = super.query(null, null, null, "loginTime DESC");
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int accountId = cursor.getInt(cursor.getColumnIndex("_id"));
			lastAccountUri = "content://obbetra.filexpertcore.contentprovider.smb.file/" + accountId + "/";
		}
		if (cursor != null)
			cursor.close();
		return lastAccountUri;
	}

}
