/*
 * Forwards query, update and insert unchanged to the context's ContentResolver, which picks the
 * provider by each uri's authority.
 */
package obbetra.filexpertcore.contentprovider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reaches a provider of the core through the context's ContentResolver.
 */
public class FeContentProviderClient {
	private final ContentResolver resolver;

	public FeContentProviderClient(Context context, String authority) {
		// Only the resolver is kept, so each call reaches whichever provider its uri names.
		resolver = context.getContentResolver();
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return resolver.update(uri, values, selection, selectionArgs);
	}

	public Uri insert(Uri uri, ContentValues values) {
		return resolver.insert(uri, values);
	}
}
