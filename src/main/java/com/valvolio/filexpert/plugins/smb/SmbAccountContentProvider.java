/*
 * Stores SMB accounts in an SmbAccountTable and lets callers run a network scan for SMB hosts
 * through the provider's call mechanism. call looks up a method by name, so clients reach
 * scanAddress, stopScan and scanOver by passing that name. scanAddress must run first, because it
 * creates the scanner that stopScan and scanOver read. The scan starts from the server addresses
 * already saved in accounts. Before the base class runs queries and deletes, sqlParameterProcess
 * rewrites their selection.
 */
package com.valvolio.filexpert.plugins.smb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.valvolio.filexpert.plugins.smb.db.SmbAccountTable;
import com.valvolio.filexpert.plugins.smb.db.SmbFileTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider;
import obbetra.filexpertcore.contentprovider.FeV7ContentProvider.SqlParameter;
import obbetra.filexpertcore.contentprovider.network.NetAccountContentProviderBase;

public class SmbAccountContentProvider extends NetAccountContentProviderBase {
	private Context mContext;
	private SmbScanner scanLAN;

	@Override
	public boolean onCreate() {
		boolean ret = false;
		try {
			mContext = super.getContext();
			// dataTable is the inherited table the base class works with; if building it throws,
			// onCreate returns false.
			dataTable = new SmbAccountTable(mContext);
			ret = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	@Override
	public FeV7ContentProvider.SqlParameter sqlParameterProcess(Uri uri,
															   String[] projection, String selection, String[] selectionArgs,
															   String sortOrder, ContentValues values, ActionType action) {
		FeV7ContentProvider.SqlParameter param = new SqlParameter(this, uri, projection,
				selection, selectionArgs, sortOrder, values, action);

		if (action == ActionType.QUERY) {
			// Only the literal selection "_id" is kept, turned into a placeholder filled from
			// selectionArgs; any other selection is dropped, so that query returns every row.
			if ("_id".equals(selection)) {
				param.selectionArgs = selectionArgs;
				param.selection = "_id = ?";
				param.projection = getAllProjection(uri);
			} else {
				param.selectionArgs = null;
				param.selection = null;
				param.projection = getAllProjection(uri);
			}
		} else if (action == ActionType.DELETE) {
			// Deletes always match by id, so selectionArgs must carry the id value for the single
			// placeholder.
			param.selection = "_id = ? ";
			param.selectionArgs = selectionArgs;
		}
		return param;
	}

	/**
	 * 获取数据库中所有账户的服务器地址
	 */
	private List<String> getServerAddresses() {
		List<String> addresses = new ArrayList<String>();
		Cursor cursor = dataTable.query(new String[]{"*"}, null, null, null);
		// On an empty table the cursor is already past the last row, so the loop is skipped and an
		// empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			addresses.add(cursor.getString(cursor
					.getColumnIndex("serveraddress")));
			cursor.moveToNext();
		}
		cursor.close();
		return addresses;
	}

	/**
	 * 外部扫描调用該方法
	 */
	public Bundle scanAddress(final String arg, Bundle extras) {
		Bundle bundle = new Bundle();
		// Each scan replaces the previous scanner, so stopScan and scanOver act on the most recent
		// one.
		scanLAN = new SmbScanner(mContext);
		scanLAN.clearScanResults();
		scanLAN.startScan(getServerAddresses(), mContext);
		return bundle;
	}

	public Bundle stopScan(final String arg, Bundle extras) {
		Bundle bundle = new Bundle();
		// saveHost holds the scanner: a host being saved is saved before the stop, not after it.
		synchronized (scanLAN) {
			scanLAN.pendingAddresses.clear();
			scanLAN.timer.cancel();
			scanLAN.finished = true;
		}
		return bundle;
	}

	public Bundle scanOver(final String arg, Bundle extras) {
		Bundle bundle = new Bundle();
		// Callers read the scanner's finished flag from the "isscanoverflag" key.
		if (scanLAN.finished)
			bundle.putBoolean("isscanoverflag", true);
		else
			bundle.putBoolean("isscanoverflag", false);
		return bundle;
	}

	@Override
	public Bundle call(String method, String args, Bundle bundle) {
		try {
			// getMethod finds public methods only, inherited ones included. A missing method, or
			// an exception thrown inside the target, is printed and then handled by super.call.
			Method call = getClass().getMethod(method, String.class,
					Bundle.class);
			call.setAccessible(true);
			return (Bundle) call.invoke(this, args, bundle);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return super.call(method, args, bundle);
	}

	@Override
	public String[] getAllProjection(Uri uri) {
		return new String[]{"*"};
	}


	@Override
	public void deleteFileByAccountId(String[] ids) {
		// Removes the cached SmbFileTable rows whose accountId matches the given ids.
		new SmbFileTable(mContext).deleteWhere("accountId = ?", ids);
	}
}
