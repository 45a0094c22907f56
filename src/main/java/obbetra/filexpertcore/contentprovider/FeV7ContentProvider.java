/*
 * Sends every ContentProvider call through sqlParameterProcess, which a subclass uses to rewrite
 * the parameters, and then runs the result against dataTable. The subclass must set dataTable, as
 * SettingContentProvider does in onCreate, before any call arrives. Insert, update and delete pass
 * null for the parameters their operation lacks, and the ActionType tells sqlParameterProcess
 * which call it is serving.
 */
package obbetra.filexpertcore.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.db.BaseTable;

/**
 * A provider over one table: each call's parameters go through sqlParameterProcess, then to the
 * table.
 */
public abstract class FeV7ContentProvider extends ContentProvider {
	/**
	 * Set by the subclass; every query, insert, update and delete goes to this table.
	 */
	protected BaseTable dataTable;

	public abstract SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder, ContentValues values, ActionType action);

	public String[] getAllProjection(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The cursor comes from BaseTable.query, which has already moved it to the first row.
		SqlParameter p = sqlParameterProcess(uri, projection, selection, selectionArgs, sortOrder, null, ActionType.QUERY);
		return dataTable.query(p.projection, p.selection, p.selectionArgs, p.sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SqlParameter p = sqlParameterProcess(uri, null, null, null, null, values, ActionType.INSERT);
		return ContentUris.withAppendedId(uri, dataTable.insert(p.values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SqlParameter p = sqlParameterProcess(uri, null, selection, selectionArgs, null, values, ActionType.UPDATE);
		// Answers the number of rows changed; delete below likewise answers the number of rows
		// removed.
		return dataTable.update(p.values, p.selection, p.selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SqlParameter p = sqlParameterProcess(uri, null, selection, selectionArgs, null, null, ActionType.DELETE);
		return dataTable.delete(p.selection, p.selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Carries one call's parameters; the provider methods read back its fields after
	 * sqlParameterProcess, so changes made there take effect.
	 */
	public static class SqlParameter {
		public Uri uri;
		public String[] projection;
		public String selection;
		public String[] selectionArgs;
		public String sortOrder;
		public ContentValues values;
		public ActionType action;

		public SqlParameter(FeV7ContentProvider provider, Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder, ContentValues values, ActionType action) {
			this.uri = uri;
			this.projection = projection;
			this.selection = selection;
			this.selectionArgs = selectionArgs;
			this.sortOrder = sortOrder;
			this.values = values;
			this.action = action;
		}
	}
}
