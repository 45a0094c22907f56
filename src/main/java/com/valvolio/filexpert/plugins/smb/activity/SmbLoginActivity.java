/*
 * Login and account-edit screen for SMB. onCreate reads the accountId and ftpsmbmode extras. With
 * an id, modes 1 and 2 open the account dialog pre-filled for editing and mode 3 logs straight in;
 * any other case opens an empty dialog for a new account. Logins from the dialog or the quick path
 * go through loginSmb, which shows the waiting dialog and runs LoginRunnable on a new thread. That
 * runnable reads and overwrites accountId, uses smbLoginActivity and smbAccountTable, and sets the
 * result. Edits made in the dialog are written straight to the account row.
 */
package com.valvolio.filexpert.plugins.smb.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.valvolio.filexpert.plugins.smb.db.SmbAccountTable;

import obbetra.filexpertcore.activity.PluginLoginActivity;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.dialog.FeDialog;
import obbetra.filexpertcore.dialog.FunctionDialog.NewSmbDlg;
import obbetra.filexpertcore.dialog.FunctionDialog.OnReEditListener;
import obbetra.filexpertcore.dialog.FunctionDialog.OnSmbInfoListener;
import obbetra.filexpertcore.utils.NetworkUtils;

public class SmbLoginActivity extends PluginLoginActivity implements OnSmbInfoListener, OnReEditListener {
	/**
	 * Method name given to the content provider's call for a login; SmbAccountActivity uses it
	 * too.
	 */
	public static final String NET_TOOLS_LOGIN = "netToolLogin";
	SmbAccountTable smbAccountTable;
	/**
	 * Id of the account being edited or logged in; LoginRunnable replaces it with the id the
	 * provider returns.
	 */
	String accountId;
	/**
	 * True for an account typed into the dialog, false for a quick login; it is sent back in the
	 * result intent.
	 */
	boolean createAccount;
	private FeDialog feDialog;
	/**
	 * Shown during a login. DismissDialogRunnable closes it, and LoginKeyListener handles its
	 * keys.
	 */
	Dialog waitingDialog;
	/**
	 * Self reference, set in onCreate, through which the helper classes reach this activity.
	 */
	SmbLoginActivity smbLoginActivity;
	private FeContentProviderClient client;
	private NewSmbDlg newSmbDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NetworkUtils.prepare(this);
		super.onCreate(savedInstanceState);
		initDialog();
		smbLoginActivity = this;
		client = new FeContentProviderClient(this, "obbetra.filexpertcore.contentprovider.smb.file");
		accountId = getIntent().getStringExtra("accountId");
		// Defaults to -1 when the extra is absent, which falls through to the new-account dialog.
		int ftpSmbMode = getIntent().getIntExtra("ftpsmbmode", -1);
		smbAccountTable = new SmbAccountTable(super.getApplicationContext());
		if (ftpSmbMode == 2 && accountId != null) {
			reEdit();
		} else if (ftpSmbMode == 3 && accountId != null) {
			quickLogin(accountId);
		} else if (ftpSmbMode == 1 && accountId != null) {
			reEdit();
		} else {
			newSmbDlg = new NewSmbDlg(this, 3);
			newSmbDlg.setSmbListener(this);
		}
	}

	private void initDialog() {
		feDialog = new FeDialog(this);
		waitingDialog = feDialog.createWaitingDialog();
		waitingDialog.setOnKeyListener(new LoginKeyListener(this));
	}

	@Override
	public void getUserInfo(String domainName, String serverAddress, String account, String passWord, String byName, String anonymous) {
		createAccount = true;
		loginSmb(domainName, serverAddress, account, passWord, byName, anonymous);
	}

	private void reEdit() {
		// If no row matches accountId, no dialog is created.
		Cursor accountCursor = smbAccountTable.findById(accountId);
		if (accountCursor != null && accountCursor.getCount() > 0) {
			accountCursor.moveToFirst();
			String domainName = accountCursor.getString(accountCursor.getColumnIndex("domainname"));
			String serverAddress = accountCursor.getString(accountCursor.getColumnIndex("serveraddress"));
			String account = accountCursor.getString(accountCursor.getColumnIndex("account"));
			String password = accountCursor.getString(accountCursor.getColumnIndex("password"));
			String byName = accountCursor.getString(accountCursor.getColumnIndex("byname"));
			String anonymousString = accountCursor.getString(accountCursor.getColumnIndex("anonymous"));
			// parseBoolean gives true only for "true" in any letter case; null or any other text
			// gives false.
			boolean anonymous = Boolean.parseBoolean(anonymousString);
			newSmbDlg = new NewSmbDlg(smbLoginActivity, 3);
			newSmbDlg.setSmbListener(this);
			newSmbDlg.setReEditListener(this);
			newSmbDlg.setParameters(3, domainName, serverAddress, -1, account, password, anonymous, byName, null, null, 1);
		}
		if (accountCursor != null)
			accountCursor.close();
	}

	private void quickLogin(final String accountId) {
		// A local table instance; it reaches the same shared plugin database as the field.
		final SmbAccountTable smbAccountTable = new SmbAccountTable(super.getApplicationContext());
		createAccount = false;
		Cursor accountCursor = smbAccountTable.findById(accountId);
		// An id with no row closes the screen with no result.
		if (!accountCursor.moveToFirst()) {
			accountCursor.close();
			finish();
			return;
		}
		String serverAddress = accountCursor.getString(accountCursor.getColumnIndex("serveraddress"));
		String domainName = accountCursor.getString(accountCursor.getColumnIndex("domainname"));
		String byName = accountCursor.getString(accountCursor.getColumnIndex("byname"));
		String account = accountCursor.getString(accountCursor.getColumnIndex("account"));
		String password = accountCursor.getString(accountCursor.getColumnIndex("password"));
		String anonymousString = accountCursor.getString(accountCursor.getColumnIndex("anonymous"));
		accountCursor.close();
		// createAccount was set to false above, so the result marks this as an existing account.
		loginSmb(domainName, serverAddress, account, password, byName, anonymousString);
	}

	private void loginSmb(String domainName, String serverAddress, String account, String password, String byName, String anonymousString) {
		// The isShowing check keeps the same dialog from being shown twice.
		if (!waitingDialog.isShowing()) {
			waitingDialog.show();
		}
		// The provider's login call is synchronous, so it runs on a new thread; LoginRunnable
		// finishes the screen when it is done.
		Thread thread = new Thread(new LoginRunnable(this, account, serverAddress, password, domainName, byName, anonymousString));
		thread.start();
	}

	@Override
	public void getReEditUserInfo(String orgName, String domainName, String serverAddress, String currentAddress, String catalog, String user, String passWord, String byName, String anonymousString) {
		SmbAccountTable smbAccountTable = new SmbAccountTable(super.getApplicationContext());
		ContentValues values = new ContentValues();
		values.put("domainname", domainName);
		values.put("serveraddress", serverAddress);
		values.put("byname", byName);
		values.put("account", user);
		values.put("password", passWord);
		values.put("anonymous", anonymousString);
		values.put("isscan", "false");
		smbAccountTable.update(values, "_id=?", new String[] { accountId });
	}
}
