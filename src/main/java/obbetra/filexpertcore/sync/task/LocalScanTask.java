package obbetra.filexpertcore.sync.task;

import java.io.File;

import obbetra.filexpertcore.sync.SyncStateStore;

/** Uploads each file under the local folder modified after the given time. */
public class LocalScanTask implements Runnable {
	private final String localPath;
	private final long after;

	public LocalScanTask(String localPath, long lastModifyTime, int syncType, int configId) {
		this.localPath = localPath;
		this.after = lastModifyTime;
	}

	@Override
	public void run() {
		// The net target is derived from the roots, so localPath must lie under the local root.
		// With no config, nothing stops the walk early.
		SyncFiles.uploadTree(new File(localPath), SyncStateStore.toNetUri(localPath), after, null);
	}
}
