package obbetra.filexpertcore.contentprovider.network;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpertcore.db.BaseTable;
import obbetra.filexpertcore.utils.PathUtils;
import valvolio.Gfile.GfileOutputStream;

/**
 * The file provider of a network plug-in. Uris read content://AUTHORITY/ACCOUNT_ID/PATH; the base
 * maps ContentResolver's calls onto the file operations a plug-in implements, and keeps each
 * listed item as a row of dataTable.
 */
public abstract class NetWorkContentProviderBase extends ContentProvider {
	public static final String ACTION_COPY_UPDATE = "copy_update";
	public static final String ACTION_COPY_CANCEL = "copy_cancel";
	public static final String KEY_TASK_ID = "progressTaskId";
	public static final String KEY_DONE = "progressDone";
	public static final String KEY_NEW_URI = "new_uri";
	public static final String KEY_TARGET_URI = "target_uri";
	public static final String KEY_LOCAL_PATH = "local_path";
	public static final String KEY_RESULT = "result";

	protected Context context;
	protected BaseTable dataTable;
	/**
	 * Maps a task id to true once cancelled. It is not created here, so a subclass must create it.
	 */
	protected ArrayMap<Integer, Boolean> copyCancel;

	public abstract void initTable();

	public abstract String getCloudToken(int flag);

	public abstract NetWorkFile getFile(int accountId, Uri uri);

	public abstract List<NetWorkFile> getFiles(Uri uri, String accountId);

	public abstract ContentValues getFileValues(Uri uri, Object file, int parentId, boolean isNetworkFile);

	public abstract String buildPath(Uri uri);

	public abstract int getContentProviderId();

	public abstract int deleteFiles(Uri uri);

	public abstract int deleteFile(Uri uri);

	public abstract int createNewFile(Uri uri, String fileName);

	public abstract int makeDir(Uri uri, String dirName);

	/** Renames the item at oldUri to newUri. */
	public abstract int renameTo(Uri newUri, Uri oldUri);

	public abstract NetWorkFile copyFile(Uri src, Uri dst);

	protected abstract int getParentIdFromUri(String uri);

	public abstract boolean downloadFile(Uri uri, String targetDirPath, GfileOutputStream outputStream,
			boolean isArchive, int taskId);

	public abstract NetWorkFile uploadFile(String localPath, Uri targetUri, FileInputStream inputStream, long srcLength,
			int taskId);

	public abstract String getUriPrefix(Uri uri);

	public abstract String buildUri(String path);

	public abstract Bundle getProviderCapList(String providerId, Bundle extras);

	public abstract int getId(Uri uri);

	public abstract InputStream getInputStream(String path);

	public abstract boolean uploadFile(String path, InputStream is, long length, int taskId);

	public abstract Bundle getFileInfo(String shortUri);

	public ArrayMap<Integer, Boolean> getCopyCancel() {
		return copyCancel;
	}

	public void setCopyCancel(int taskId, boolean cancel) {
		copyCancel.put(taskId, cancel);
	}

	/**
	 * Progress goes out as a copy_update broadcast carrying the task id and the amount done.
	 */
	public void sendUpdateBroadcast(int taskId, long done) {
		Intent intent = new Intent(ACTION_COPY_UPDATE);
		intent.putExtra(KEY_TASK_ID, taskId);
		intent.putExtra(KEY_DONE, done);
		context.sendBroadcast(intent);
	}

	public int getAccountId(Uri uri) {
		return Integer.parseInt(uri.getPathSegments().get(0));
	}

	/**
	 * Lists the folder, keeping each entry as a row (updated in place when its path is known),
	 * and answers with those rows.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String accountId = String.valueOf(getAccountId(uri));
		int parentId = getId(uri);
		// ids and marks grow together, one id and one ? per listed item, so the in-clause binds
		// each id.
		List<String> ids = new ArrayList<String>();
		StringBuilder marks = new StringBuilder();
		for (NetWorkFile file : getFiles(uri, accountId)) {
			ContentValues values = getFileValues(uri, file, parentId, true);
			// Rows are matched by account and path, so listing a folder again updates its rows
			// instead of adding copies.
			Cursor row = dataTable.query(new String[] { "_id" }, "accountId = ? and _data = ?",
					new String[] { accountId, file.getPath() }, null);
			// The cursor is already on its first row, so getString(0) reads the matching _id.
			if (row.getCount() > 0) {
				ids.add(row.getString(0));
				dataTable.update(values, "_id = ?", new String[] { row.getString(0) });
			} else {
				ids.add(String.valueOf(dataTable.insert(values)));
			}
			row.close();
			// E.g. three items give ?,?,?
			marks.append(marks.length() == 0 ? "?" : ",?");
		}
		// An empty folder gives "_id in ()", which SQLite accepts and which matches nothing.
		return dataTable.query(projection, "_id in (" + marks + ")", ids.toArray(new String[0]), sortOrder);
	}

	/**
	 * Makes a file or a folder named by the values' title in the folder uri; is_file 1 makes a
	 * file. Answers the new item's uri, or null when it could not be made.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// values must carry both title and is_file.
		String name = values.getAsString("title");
		int made = values.getAsInteger("is_file") == 1 ? createNewFile(uri, name) : makeDir(uri, name);
		// Only a return of 1 counts as made. E.g. .../3/dir with the name a.txt gives
		// .../3/dir/a.txt.
		return made == 1 ? Uri.parse(PathUtils.addTrailingSeparator(uri.toString()) + name) : null;
	}

	/**
	 * Deletes the item (a folder with its content) and its cached rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The remote delete runs first, and the rows are dropped whatever count it returns.
		int count = deleteFiles(uri);
		String path = buildPath(uri);
		// Drops the item's own row and every row under it. For path /dir, the first 5 characters
		// are compared with /dir/, so /dir/a goes but /dirx stays.
		dataTable.delete("accountId = ? and (_data = ? or substr(_data, 1, ?) = ?)", new String[] {
				String.valueOf(getAccountId(uri)), path, String.valueOf(path.length() + 1), path + "/" });
		return count;
	}

	/**
	 * Renames the item at uri to the uri that the values give under new_uri.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// values must hold new_uri; uri is the item being renamed.
		return renameTo(Uri.parse(values.getAsString(KEY_NEW_URI)), uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * copyFile (arg the source uri, target_uri), downloadFile (arg the item uri, local_path,
	 * progressTaskId) and uploadFile (arg the local path, target_uri, progressTaskId) answer a
	 * bundle with result.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle ret = new Bundle();
		// With no extras the task id is 0, but copyFile and uploadFile still read extras.
		int taskId = extras == null ? 0 : extras.getInt(KEY_TASK_ID);
		try {
			if ("copyFile".equals(method)) {
				ret.putBoolean(KEY_RESULT, copyFile(Uri.parse(arg), Uri.parse(extras.getString(KEY_TARGET_URI))) != null);
			} else if ("downloadFile".equals(method)) {
				String localPath = extras.getString(KEY_LOCAL_PATH);
				// The flag is cleared before the transfer, so a cancel left from an earlier task
				// with the same id does not stop it.
				setCopyCancel(taskId, false);
				// The local file's parent is the target folder, e.g. /sdcard/x/a.txt gives
				// /sdcard/x.
				ret.putBoolean(KEY_RESULT, downloadFile(Uri.parse(arg), new File(localPath).getParent(),
						new GfileOutputStream(localPath), false, taskId));
			} else if ("uploadFile".equals(method)) {
				File local = new File(arg);
				setCopyCancel(taskId, false);
				ret.putBoolean(KEY_RESULT, uploadFile(arg, Uri.parse(extras.getString(KEY_TARGET_URI)),
						new FileInputStream(local), local.length(), taskId) != null);
			} else {
				// Unknown methods go to ContentProvider's own call.
				return super.call(method, arg, extras);
			}
		} catch (IOException e) {
			// Only an IOException becomes result false; other exceptions reach the caller.
			e.printStackTrace();
			ret.putBoolean(KEY_RESULT, false);
		}
		return ret;
	}

	/**
	 * Marks the task that a copy_cancel broadcast names as cancelled.
	 */
	public class copyProcessCancelSignalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// A broadcast without a task id marks task -1.
			setCopyCancel(intent.getIntExtra(KEY_TASK_ID, -1), true);
		}
	}
}
