/*
 * Performs one SMB login off the UI thread and hands the outcome back to the login screen. The
 * account details go to the file content provider's login call. The reply's login flag, account id
 * and fail reason are copied into a result intent, and the account's login time is stamped. The
 * screen is then finished after its waiting dialog is dismissed on the UI thread.
 */
package com.valvolio.filexpert.plugins.smb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

class LoginRunnable implements Runnable {
	final String account;
	final String anonymous;
	final String byName;
	final String domainName;
	final SmbLoginActivity loginActivity;
	final String password;
	final String serverAddress;

	LoginRunnable(SmbLoginActivity activity, String account, String serverAddress, String password, String domainName, String byName, String anonymous) {
		this.loginActivity = activity;
		this.account = account;
		this.serverAddress = serverAddress;
		this.password = password;
		this.domainName = domainName;
		this.byName = byName;
		this.anonymous = anonymous;
	}

	public void run() {
		boolean isLogin = false;
		// If any of these is missing, the screen closes with no result set.
		if ((this.account == null) || (this.serverAddress == null) || (this.password == null)) {
			this.loginActivity.smbLoginActivity.finish();
			return;
		}
		Bundle params = new Bundle();
		// When the screen has no account yet, the provider gets an empty id, not null.
		if (loginActivity.accountId != null) {
			params.putString("_id", this.loginActivity.accountId);
		} else {
			params.putString("_id", "");
		}
		params.putString("domainname", this.domainName);
		params.putString("serveraddress", this.serverAddress);
		params.putString("account", this.account);
		params.putString("password", this.password);
		params.putString("byname", this.byName);
		params.putString("anonymous", this.anonymous);
		Uri uri = Uri.parse("content://obbetra.filexpertcore.contentprovider.smb.file/");
		Bundle doLoginReBundle = this.loginActivity.smbLoginActivity.getContentResolver().call(uri, SmbLoginActivity.NET_TOOLS_LOGIN, null, params);
		// Bundle keys that are absent read as false and 0.
		isLogin = doLoginReBundle.getBoolean("islogin");
		this.loginActivity.accountId = doLoginReBundle.getString("account_id");
		int failReason = doLoginReBundle.getInt("fail_reason");

		// Stamping loginTime makes this account the one getLastAccount returns next.
		this.loginActivity.smbAccountTable.updateLoginTime(this.loginActivity.accountId);
		Intent intent = new Intent();
		String tabName = this.account;
		intent.putExtra("tab_name", tabName);
		intent.putExtra("tab_uri", "content://obbetra.filexpertcore.contentprovider.smb.file/" + this.loginActivity.accountId + File.separator);
		intent.putExtra("islogin", isLogin);
		intent.putExtra("account_id", this.loginActivity.accountId);
		intent.putExtra("fail_reason", failReason);
		intent.putExtra("createaccount", this.loginActivity.createAccount);
		intent.putExtra("isftplogin", false);
		this.loginActivity.startTransmitServer();
		// Result code 2 is set before finish so the caller receives it.
		this.loginActivity.setResult(2, intent);

		// Dialogs must be handled on the UI thread, so the dismissal is posted there rather than
		// done directly.
		this.loginActivity.runOnUiThread(new DismissDialogRunnable(this));

		this.loginActivity.finish();
	}
}
