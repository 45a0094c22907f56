/*
 * Removes the net item at the given uri through the application's network provider. The time, sync
 * type and config id are accepted but not stored.
 */
package obbetra.filexpertcore.sync.task;

import android.net.Uri;

/** Deletes the net item. */
public class DeleteSyncTask implements Runnable {
	private final Uri netUri;

	public DeleteSyncTask(Uri netUri, long lastModifyTime, int syncType, int configId) {
		this.netUri = netUri;
	}

	@Override
	public void run() {
		SyncFiles.provider().deleteFiles(netUri);
	}
}
