package obbetra.filexpertcore.contentprovider.network;

import android.net.Uri;

import obbetra.filexpertcore.contentprovider.FeV7ContentProvider;

/**
 * The accounts of a network plug-in; deleting accounts deletes their cached files too.
 */
public abstract class NetAccountContentProviderBase extends FeV7ContentProvider {

	public abstract void deleteFileByAccountId(String[] ids);

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Rows go first. The same selection arguments are then taken as account ids, so they must
		// be ids.
		int count = super.delete(uri, selection, selectionArgs);
		deleteFileByAccountId(selectionArgs);
		return count;
	}
}
