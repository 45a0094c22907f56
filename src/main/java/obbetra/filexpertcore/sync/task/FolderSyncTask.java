package obbetra.filexpertcore.sync.task;

import android.net.Uri;

import java.io.File;

/** Makes the folder on the share and uploads its files modified after the given time. */
public class FolderSyncTask implements Runnable {
	private final File dir;
	private final Uri netUri;
	private final long after;

	public FolderSyncTask(String localPath, Uri netUri, long lastModifyTime, int syncType, int configId) {
		this.dir = new File(localPath);
		this.netUri = netUri;
		this.after = lastModifyTime;
	}

	@Override
	public void run() {
		// The folder is made first so the uploads below it have a parent. With no config, the walk
		// always runs to the end.
		SyncFiles.makeDir(netUri);
		SyncFiles.uploadTree(dir, netUri, after, null);
	}
}
