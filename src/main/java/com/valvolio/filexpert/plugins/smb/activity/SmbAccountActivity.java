/*
 * Plugin start screen that can log in automatically with the most recently used SMB account.
 * doLogin picks the account with the newest loginTime and reads its saved details from the row. It
 * passes them to the file content provider's login call. The outcome goes into loggedIn and
 * failReason, which the base class reads through the getters. The name and URI getters also read
 * from the newest-login row.
 */
package com.valvolio.filexpert.plugins.smb.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.valvolio.filexpert.plugins.smb.R;
import com.valvolio.filexpert.plugins.smb.db.SmbAccountTable;

import obbetra.filexpertcore.activity.PluginToolActivity;

public class SmbAccountActivity extends PluginToolActivity {

	private SmbAccountTable accountTable;
	private int failReason;
	private boolean loggedIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both are set before super.onCreate, so they are ready if the base class calls these
		// overrides from there.
		accountTable = new SmbAccountTable(this);
		loggedIn = false;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean canAutoLogin() {
		return true;
	}

	@Override
	protected boolean doLogin() {
		boolean ret = false;
		String lastAccount = accountTable.getLastAccount();
		if (lastAccount != null) {
			// The row is found by account name; if several rows share that name, the first one
			// returned is used.
			Cursor cursor = accountTable.findByAccount(lastAccount);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String serveraddress = cursor.getString(cursor.getColumnIndex("serveraddress"));
				String domainName = cursor.getString(cursor.getColumnIndex("domainname"));
				String byname = cursor.getString(cursor.getColumnIndex("byname"));
				String password = cursor.getString(cursor.getColumnIndex("password"));
				String anonymous = cursor.getString(cursor.getColumnIndex("anonymous"));
				String accountId = cursor.getString(cursor.getColumnIndex("_id"));

				Uri uri = Uri.parse("content://obbetra.filexpertcore.contentprovider.smb.file/");
				Bundle params = new Bundle();
				// A missing id is sent as an empty string, as on the login screen.
				if (accountId != null) {
					params.putString("_id", accountId);
				} else {
					params.putString("_id", "");
				}
				params.putString("domainname", domainName);
				params.putString("serveraddress", serveraddress);
				params.putString("account", lastAccount);
				params.putString("password", password);
				params.putString("byname", byname);
				params.putString("anonymous", anonymous);
				Bundle doLoginReBundle = getContentResolver().call(uri, SmbLoginActivity.NET_TOOLS_LOGIN, null, params);
				loggedIn = doLoginReBundle.getBoolean("islogin");
				failReason = doLoginReBundle.getInt("fail_reason");
				String loginAccountId = doLoginReBundle.getString("account_id");
				// The login time is stamped on the id the provider returned, not on the row's own
				// _id.
				accountTable.updateLoginTime(loginAccountId);
				cursor.close();
				ret = true;
			}
		}
		return ret;
	}

	@Override
	protected String getAccountName() {
		return accountTable.getLastAccount();
	}

	@Override
	protected String getAccountUri() {
		return accountTable.getLastAccountUri();
	}

	@Override
	protected int getIconResId() {
		// The icon and title drawables are chosen by isChinese.
		return isChinese() ? R.drawable.smb_zh : R.drawable.smb_en;
	}

	@Override
	protected int getPluginType() {
		// The same 3 that SmbLoginActivity passes to NewSmbDlg.
		return 3;
	}

	@Override
	protected int getFailReason() {
		return failReason;
	}

	@Override
	protected boolean isLoggedIn() {
		return loggedIn;
	}

	@Override
	protected int getTitleResId() {
		return isChinese() ? R.drawable.smb_startup_title_zh
				: R.drawable.smb_startup_title_en;
	}

	@Override
	protected String getPluginName() {
		return "plugin_smb";
	}
}
