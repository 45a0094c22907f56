/*
 * Serves the core database's setting table. The only rewrite it applies is letting a caller name
 * the keyName column alone as its selection.
 */
package obbetra.filexpertcore.contentprovider;

import android.content.ContentValues;
import android.net.Uri;

import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase.ActionType;
import obbetra.filexpertcore.db.CoreTable;

/**
 * The settings behind SettingStore: rows of keyName and valueName in the core database.
 */
public class SettingContentProvider extends FeV7ContentProvider {

	@Override
	public boolean onCreate() {
		// The table lives in the one core database that CoreTable opens and shares.
		dataTable = new CoreTable(getContext(), "setting");
		return true;
	}

	@Override
	public SqlParameter sqlParameterProcess(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder, ContentValues values, ActionType action) {
		SqlParameter param = new SqlParameter(this, uri, projection, selection, selectionArgs, sortOrder, values, action);
		// A selection of exactly "keyName" becomes "keyName = ?", so args {"theme"} match rows
		// whose keyName is theme; any other selection, null included, passes through unchanged.
		if ("keyName".equals(selection)) {
			param.selection = "keyName = ?";
		}
		return param;
	}
}
