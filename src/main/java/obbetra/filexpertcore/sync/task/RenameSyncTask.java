package obbetra.filexpertcore.sync.task;

import android.net.Uri;

/** Renames the net item at the old uri to the new one. */
public class RenameSyncTask implements Runnable {
	private final Uri oldUri;
	private final Uri newUri;

	public RenameSyncTask(Uri oldUri, Uri newUri, long lastModifyTime, int syncType, int configId) {
		this.oldUri = oldUri;
		this.newUri = newUri;
	}

	@Override
	public void run() {
		// The provider takes the new uri first and the old uri second.
		SyncFiles.provider().renameTo(newUri, oldUri);
	}
}
