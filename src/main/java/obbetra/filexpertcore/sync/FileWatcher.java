/*
 * Turns file-system events in one local folder into SyncService start requests. A FileObserver on
 * the watched path hands each named event to onChange, which adds the config id, the local path
 * and its net uri from SyncStateStore, then picks a command. A move arrives as two events, so the
 * MOVED_FROM path is held in movedFrom until the next MOVED_TO pairs with it. Starting, stopping
 * and changing the path all hold the watcher's lock.
 */
package obbetra.filexpertcore.sync;

import android.content.Intent;
import android.os.FileObserver;

import java.io.File;

import obbetra.filexpertcore.FeApplicationBase;

/**
 * Watches a local folder and starts SyncService for each change: 7 for a written file, 8 for a
 * new folder, 9 for a deletion, 11 for a move (old and new net uris).
 */
public class FileWatcher {
	private static final int EVENTS = FileObserver.CREATE | FileObserver.MODIFY | FileObserver.CLOSE_WRITE
			| FileObserver.DELETE | FileObserver.MOVED_FROM | FileObserver.MOVED_TO;
	private final int configId;
	private String watchPath;
	private FileObserver observer;
	private String movedFrom;

	public FileWatcher(String path, int configId) {
		this.configId = configId;
		this.watchPath = path;
	}

	public synchronized void startWatching() {
		// The observer captures the folder in a local copy, so an observer that is still running
		// keeps building paths under its own folder even after watchPath changes.
		final String dir = watchPath;
		observer = new FileObserver(dir, EVENTS) {
			@Override
			public void onEvent(int event, String name) {
				// Events that come without a name are dropped. Masking with ALL_EVENTS removes
				// flag bits, such as the one marking a folder, so the equality tests in onChange
				// can match.
				if (name != null)
					onChange(event & ALL_EVENTS, dir + File.separator + name);
			}
		};
		observer.startWatching();
	}

	public synchronized void stopWatching() {
		if (observer != null)
			observer.stopWatching();
		observer = null;
	}

	/** Watches another folder in place of this one. */
	public synchronized void setWatchPath(String path) {
		stopWatching();
		watchPath = path;
		startWatching();
	}

	private void onChange(int event, String localPath) {
		Intent intent = new Intent(FeApplicationBase.getInstance(), SyncService.class);
		intent.putExtra(Constants.sConfigIdKey, configId);
		intent.putExtra(Constants.sLocalFilePathKey, localPath);
		intent.putExtra(Constants.sNetFileUriKey, SyncStateStore.toNetUri(localPath));
		// MOVED_FROM on its own does not start the service; it only waits for the MOVED_TO that
		// completes the move.
		if (event == FileObserver.MOVED_FROM) {
			movedFrom = localPath;
			return;
		} else if (event == FileObserver.MOVED_TO && movedFrom != null) {
			// For example, renaming a.txt to b.txt inside the folder sends command 11, with the
			// old uri ending /a.txt and the new uri ending /b.txt.
			intent.putExtra(Constants.sCommandKey, 11);
			intent.putExtra(Constants.sOldUriKey, SyncStateStore.toNetUri(movedFrom));
			intent.putExtra(Constants.sNewUriKey, SyncStateStore.toNetUri(localPath));
			movedFrom = null;
		} else if (event == FileObserver.DELETE) {
			intent.putExtra(Constants.sCommandKey, 9);
		} else if (new File(localPath).isDirectory()) {
			// This branch also catches a MOVED_TO that has no held MOVED_FROM, as when an item is
			// moved in from outside the folder, and treats the item as new.
			intent.putExtra(Constants.sCommandKey, 8);
		} else {
			intent.putExtra(Constants.sCommandKey, 7);
		}
		FeApplicationBase.getInstance().startService(intent);
	}
}
