/*
 * Robolectric tests of the SMB file provider against the Samba share on disk. Each test gets a
 * fresh share folder, acts through the ContentResolver with insert, delete, update or call, and
 * checks the outcome by reading the folder directly with java.io. A receiver collects the
 * copy_update progress for task id 7, which the transfer extras set, so the download tests can
 * check that progress arrived and can send a copy_cancel with that id.
 */
package com.valvolio.filexpert.plugins.smb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.valvolio.filexpert.plugins.smb.db.SmbFileTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class SmbFileOpsTest {
	private Uri folder;
	private File dir;
	/**
	 * Each entry is a progressDone value. Entries arrive only when the main looper runs, so a test
	 * must idle the looper before reading this list.
	 */
	private final List<Long> progress = new ArrayList<Long>();

	@Before
	public void setUp() throws Exception {
		folder = SambaShare.freshFolder("ops");
		dir = new File(SambaShare.DIR, folder.getLastPathSegment());
		// A new receiver is registered for every test. It ignores progress for any task id other
		// than 7.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("progressTaskId", -1) == 7)
					progress.add(intent.getLongExtra("progressDone", -1));
			}
		}, new IntentFilter("copy_update"));
	}

	private Uri child(String name) {
		return Uri.parse(folder + "/" + name);
	}

	private byte[] write(String name, int size) throws Exception {
		byte[] bytes = new byte[size];
		// The generator is seeded with the size, so two writes of the same size produce the same
		// bytes.
		new Random(size).nextBytes(bytes);
		Files.write(new File(dir, name).toPath(), bytes);
		return bytes;
	}

	private Cursor list(Uri uri) {
		// Asks the provider for the folder's entries, sorted by title.
		return SambaShare.resolver().query(uri, null, null, null, "title");
	}

	@Test
	public void insertMakesAFileAndAFolderThatTheNextListingShows() {
		ContentValues values = new ContentValues();
		values.put("title", "new.txt");
		values.put("is_file", 1);
		// Inserting into the folder returns the child uri; is_file 1 makes a file and 0 makes a
		// folder.
		assertEquals(child("new.txt"), SambaShare.resolver().insert(folder, values));
		values.put("title", "newdir");
		values.put("is_file", 0);
		SambaShare.resolver().insert(folder, values);

		assertTrue(new File(dir, "new.txt").isFile());
		assertTrue(new File(dir, "newdir").isDirectory());
		// The listing now has exactly two entries, the new file and the new folder.
		assertEquals(2, list(folder).getCount());
	}

	@Test
	public void deleteRemovesAFileAndAFolderWithItsContent() throws Exception {
		write("gone.txt", 10);
		new File(dir, "full").mkdir();
		write("full/inner.txt", 10);
		// Listing the folder first makes the provider see these entries before they are deleted.
		list(folder).close();

		SambaShare.resolver().delete(child("gone.txt"), null, null);
		SambaShare.resolver().delete(child("full"), null, null);
		assertFalse(new File(dir, "gone.txt").exists());
		assertFalse(new File(dir, "full").exists());
		// The empty listing shows that the deleted entries are gone from what the provider serves.
		assertEquals(0, list(folder).getCount());
	}

	@Test
	public void renameMovesAFileAndAFolderWithItsKeptRows() throws Exception {
		write("old.txt", 10);
		new File(dir, "olddir").mkdir();
		write("olddir/kid.txt", 10);
		// These listings create rows for olddir and for kid.txt. The later checks expect those
		// rows to be moved, not recreated.
		list(folder).close();
		list(child("olddir")).close();

		ContentValues values = new ContentValues();
		// The rename target goes in new_uri. The second put replaces this value, so the same
		// ContentValues can be reused.
		values.put("new_uri", child("renamed.txt").toString());
		SambaShare.resolver().update(child("old.txt"), values, null, null);
		values.put("new_uri", child("newdir").toString());
		SambaShare.resolver().update(child("olddir"), values, null, null);

		assertTrue(new File(dir, "renamed.txt").isFile());
		assertTrue(new File(dir, "newdir/kid.txt").isFile());
		assertFalse(new File(dir, "olddir").exists());
		// A folder uri has the form FILES + accountId + "/share/" + name, so its first path
		// segment is the account id.
		int accountId = Integer.parseInt(folder.getPathSegments().get(0));
		// Paths in SmbFileTable start at /share/ followed by the folder's name.
		String base = "/share/" + dir.getName();
		SmbFileTable table = new SmbFileTable(RuntimeEnvironment.getApplication());
		assertEquals(1, table.findByAccountAndPath(accountId, base + "/newdir/kid.txt").getCount());
		Cursor renamed = table.findByAccountAndPath(accountId, base + "/newdir");
		assertEquals("newdir", renamed.getString(renamed.getColumnIndex("title")));
		assertEquals(0, table.findByAccountAndPath(accountId, base + "/olddir/kid.txt").getCount());
	}

	@Test
	public void copyGivesTheSameBytes() throws Exception {
		byte[] bytes = write("src.bin", 20000);
		Bundle extras = new Bundle();
		extras.putString("target_uri", child("dst.bin").toString());
		// The source uri is the call's argument and the target uri goes in the extras. The call
		// answers a result boolean.
		assertTrue(SambaShare.resolver().call(SambaShare.FILES, "copyFile", child("src.bin").toString(), extras).getBoolean("result"));
		assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "dst.bin").toPath()));
	}

	/**
	 * Builds the transfer extras: the local path, the target up.bin inside the test folder, and
	 * task id 7, which the progress receiver listens for.
	 */
	private Bundle transfer(String localPath) {
		Bundle extras = new Bundle();
		extras.putString("local_path", localPath);
		extras.putString("target_uri", child("up.bin").toString());
		extras.putInt("progressTaskId", 7);
		return extras;
	}

	@Test
	public void downloadWritesTheBytesLocallyWithProgress() throws Exception {
		byte[] bytes = write("down.bin", 300000);
		File local = File.createTempFile("down", ".bin");
		Bundle ret = SambaShare.resolver().call(SambaShare.FILES, "downloadFile", child("down.bin").toString(), transfer(local.getPath()));
		assertTrue(ret.getBoolean("result"));
		assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
		// Idling the main looper delivers the progress broadcasts that were queued during the
		// download.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isEmpty());
	}

	@Test
	public void aCancelledDownloadStopsAndAnswersFalse() throws Exception {
		// 48 << 20 is 50,331,648 bytes, so the download is still running when the cancel is sent.
		write("big.bin", 48 << 20);
		final File local = File.createTempFile("big", ".bin");
		final Bundle[] ret = new Bundle[1];
		// The download runs on its own thread so that this thread can pump the main looper, which
		// delivers both the progress broadcasts and the cancel.
		Thread download = new Thread(() -> ret[0] = SambaShare.resolver().call(SambaShare.FILES, "downloadFile",
				child("big.bin").toString(), transfer(local.getPath())));
		download.start();
		// Waits in 5 ms steps for the first progress broadcast. The loop also ends if the download
		// thread has already finished.
		while (progress.isEmpty() && download.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// The cancel carries the same task id 7 as the download, and idling the looper delivers
		// it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("copy_cancel").putExtra("progressTaskId", 7));
		shadowOf(Looper.getMainLooper()).idle();
		download.join();
		assertFalse(ret[0].getBoolean("result"));
		// A cancelled download leaves a partial local file that is shorter than the source.
		assertTrue(local.length() < 48 << 20);
		local.delete();
		new File(dir, "big.bin").delete();
	}

	@Test
	public void uploadPutsTheLocalBytesOnTheShare() throws Exception {
		byte[] bytes = new byte[70000];
		new Random(1).nextBytes(bytes);
		File local = File.createTempFile("upload", ".bin");
		Files.write(local.toPath(), bytes);
		// For an upload, the local path is the call's argument, and the target uri comes from the
		// extras.
		Bundle ret = SambaShare.resolver().call(SambaShare.FILES, "uploadFile", local.getPath(), transfer(local.getPath()));
		assertTrue(ret.getBoolean("result"));
		assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "up.bin").toPath()));
	}
}
