package obbetra.filexpertcore.sync.task;

import android.net.Uri;

import java.io.File;

/** Uploads one file, when it was modified after the given time. */
public class FileSyncTask implements Runnable {
	private final File file;
	private final Uri netUri;
	private final long after;

	public FileSyncTask(String localPath, Uri netUri, long lastModifyTime, int syncType, int configId) {
		this.file = new File(localPath);
		this.netUri = netUri;
		this.after = lastModifyTime;
	}

	@Override
	public void run() {
		try {
			// One write sends a burst of events, each cancelling this path's task before it: the
			// wait lets such a cancel land here, not inside jcifs, where it would leave the share's
			// file open.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			// Interrupted during the wait, so nothing is sent for this event.
			return;
		}
		// Checked again after the wait. A file that was deleted, is now a folder, or is not newer
		// than the given time is skipped.
		if (file.isFile() && file.lastModified() > after)
			SyncFiles.uploadFile(file, netUri);
	}
}
