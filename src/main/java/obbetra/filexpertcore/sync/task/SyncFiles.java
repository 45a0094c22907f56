package obbetra.filexpertcore.sync.task;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import obbetra.filexpertcore.PluginApplicationBase;
import obbetra.filexpertcore.contentprovider.network.NetWorkContentProviderBase;
import obbetra.filexpertcore.sync.SyncConfig;

/**
 * What the sync tasks do on the share, through the application's own network provider.
 */
class SyncFiles {

	static NetWorkContentProviderBase provider() {
		return PluginApplicationBase.getInstance().getContentProvider();
	}

	static void makeDir(Uri netUri) {
		String uri = netUri.toString();
		provider().makeDir(Uri.parse(uri.substring(0, uri.lastIndexOf('/'))), netUri.getLastPathSegment());
	}

	static void uploadFile(File file, Uri netUri) {
		try (FileInputStream in = new FileInputStream(file)) {
			// Clears any earlier cancel for task 0, the id this upload then uses.
			provider().setCopyCancel(0, false);
			provider().uploadFile(file.getPath(), netUri, in, file.length(), 0);
		} catch (IOException e) {
			// A failed file is only logged, and a tree upload goes on with the next entry.
			e.printStackTrace();
		}
	}

	/**
	 * Makes each folder and uploads each file modified after the given time below dir; with a
	 * config, stops once it is no longer syncing (jcifs swallows a thread's interrupt).
	 */
	static void uploadTree(File dir, Uri netUri, long after, SyncConfig config) {
		File[] files = dir.listFiles();
		// The syncing check runs before each entry, so a cancel stops the walk between files, not
		// inside one.
		for (int i = 0; files != null && i < files.length && (config == null || config.isSyncing()); i++) {
			Uri child = Uri.parse(netUri + "/" + files[i].getName());
			if (files[i].isDirectory()) {
				makeDir(child);
				uploadTree(files[i], child, after, config);
			} else if (files[i].lastModified() > after) {
				uploadFile(files[i], child);
			}
		}
	}
}
