package obbetra.filexpertcore.sync.task;

import android.net.Uri;

import java.io.File;
import java.util.concurrent.Callable;

import obbetra.filexpertcore.sync.SyncConfig;
import obbetra.filexpertcore.sync.SyncStateStore;

/** A whole sync: every folder and file under the local folder goes to the net folder. */
public class UploadTask implements Callable<Boolean> {
	private final String localPath;
	private final Uri netUri;
	private final int configId;

	public UploadTask(String localPath, Uri netUri, int syncType, int configId) {
		this.localPath = localPath;
		this.netUri = netUri;
		this.configId = configId;
	}

	/** The config syncs while this runs; a cancel (the config set idle) stops it. */
	@Override
	public Boolean call() {
		SyncConfig config = SyncStateStore.getConfig(configId);
		// Set before the walk starts, since uploadTree stops as soon as the config is not syncing.
		config.setSyncing(true);
		try {
			SyncFiles.uploadTree(new File(localPath), netUri, 0L, config);
			// True only if no cancel came during the walk. It is read before finally sets the
			// config idle.
			return config.isSyncing();
		} finally {
			config.onSyncFinished();
		}
	}
}
