/*
 * Exercises the Samba plug-in's content providers through the resolver, using SambaShare test
 * helpers whose folders are backed by files under SambaShare.DIR. One test logs in with right and
 * wrong passwords. Others list folders over the file URI, read provider capabilities and delete an
 * account. Several tests check the rows that listing and account deletion leave in the plug-in's
 * file table through SmbFileTable.
 */
package com.valvolio.filexpert.plugins.smb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.valvolio.filexpert.plugins.smb.db.SmbFileTable;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmbProvidersTest {

	@Test
	public void logInSavesTheAccountOnceAndRefusesAWrongPassword() {
		// Logging in twice with the same password must return the same account_id, so a repeat
		// log-in reuses the saved account instead of adding a second one.
		Bundle first = SambaShare.login(SambaShare.PASSWORD);
		assertTrue(first.getBoolean("islogin"));
		assertNotNull(first.getString("account_id"));
		assertEquals(first.getString("account_id"), SambaShare.login(SambaShare.PASSWORD).getString("account_id"));

		Bundle wrong = SambaShare.login("not-the-password");
		assertFalse(wrong.getBoolean("islogin"));
		// The -1 default tells a missing key apart from a stored value, so this proves a refusal
		// writes fail_reason 0.
		assertEquals(0, wrong.getInt("fail_reason", -1));
		// The saved account keeps its own log-in: its root, without a trailing slash, lists the share.
		assertTrue(titles(Uri.parse(SambaShare.FILES + first.getString("account_id"))).contains("share"));
	}

	/**
	 * Collects the title column of every row the provider returns for the folder URI, walking the
	 * cursor from first to last, and closes the cursor before returning.
	 */
	private static List<String> titles(Uri folder) {
		List<String> titles = new ArrayList<String>();
		Cursor cursor = SambaShare.resolver().query(folder, null, null, null, null);
		for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext())
			titles.add(cursor.getString(cursor.getColumnIndex("title")));
		cursor.close();
		return titles;
	}

	@Test
	public void aPasswordWithUrlCharactersListsTheShare() throws Exception {
		// The nanoTime suffix gives each run its own directory, so an earlier run's leftover
		// seen.txt cannot make the check pass.
		File dir = new File(SambaShare.DIR, "url" + System.nanoTime());
		Files.createDirectories(dir.toPath());
		Files.write(new File(dir, "seen.txt").toPath(), new byte[1]);
		// Logs in with the second user and password pair, the one this test's name says holds
		// characters that are special in URLs.
		Bundle login = SambaShare.login(SambaShare.USER2, SambaShare.PASSWORD2);
		assertTrue(login.getBoolean("islogin"));
		// The listed path is built as account id, then /share/, then the new directory, so seeing
		// seen.txt shows the whole path resolved under that log-in.
		assertTrue(titles(Uri.parse(SambaShare.FILES + login.getString("account_id") + "/share/" + dir.getName())).contains("seen.txt"));
	}

	@Test
	public void listingGivesOneKeptRowPerEntry() throws Exception {
		Uri folder = SambaShare.freshFolder("list");
		File dir = new File(SambaShare.DIR, folder.getLastPathSegment());
		Files.write(new File(dir, "notes.txt").toPath(), "hello".getBytes());
		new File(dir, "sub").mkdir();

		// Sorting by title puts notes.txt before sub, because n sorts before s, so the checks
		// below can read the rows in a fixed order.
		Cursor cursor = SambaShare.resolver().query(folder, null, null, null, "title");
		// Exactly two rows for one file and one folder shows the listing adds no extra entries
		// such as . or ..
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("notes.txt", cursor.getString(cursor.getColumnIndex("title")));
		// 5 is the byte length of hello.
		assertEquals(5, cursor.getLong(cursor.getColumnIndex("_size")));
		assertEquals("text/plain", cursor.getString(cursor.getColumnIndex("mime_type")));
		assertEquals("txt", cursor.getString(cursor.getColumnIndex("suffix")));
		cursor.moveToNext();
		assertEquals("sub", cursor.getString(cursor.getColumnIndex("title")));
		assertEquals(0, cursor.getInt(cursor.getColumnIndex("is_file")));
		cursor.close();

		// The first path segment of the folder URI is the account id, and the share path is
		// /share/ followed by the folder's last segment.
		int accountId = Integer.parseInt(folder.getPathSegments().get(0));
		String path = "/share/" + folder.getLastPathSegment() + "/sub";
		// After one listing, the file table holds a single row for the subfolder, not one per
		// query.
		assertEquals(1, new SmbFileTable(RuntimeEnvironment.getApplication()).findByAccountAndPath(accountId, path).getCount());
	}

	@Test
	public void capabilitiesNameThePlugin() {
		// The capability list is fetched with call() on the file URI and an empty Bundle as
		// extras.
		Bundle caps = SambaShare.resolver().call(SambaShare.FILES, "getProviderCapList", null, new Bundle());
		assertEquals("SMB", caps.getString("plugin_name"));
		assertTrue(caps.getBoolean("isSupportStream"));
	}

	@Test
	public void deletingAnAccountDropsItsFiles() throws Exception {
		Uri folder = SambaShare.freshFolder("acct");
		Files.write(new File(SambaShare.DIR, folder.getLastPathSegment() + "/a.bin").toPath(), new byte[3]);
		// Listing the folder first stores its entries in the file table, so the empty result
		// checked after the account is deleted shows that deletion removed them.
		SambaShare.resolver().query(folder, null, null, null, null).close();
		String accountId = folder.getPathSegments().get(0);

		Cursor accounts = SambaShare.resolver().query(SambaShare.ACCOUNTS, null, "_id", new String[] { accountId }, null);
		assertEquals(1, accounts.getCount());
		// The loopback address shows the account points at the share served on this machine.
		assertEquals("127.0.0.1", accounts.getString(accounts.getColumnIndex("serveraddress")));
		accounts.close();

		// delete reports one affected row for the single account id.
		assertEquals(1, SambaShare.resolver().delete(SambaShare.ACCOUNTS, "_id", new String[] { accountId }));
		assertEquals(0, SambaShare.resolver().query(SambaShare.ACCOUNTS, null, null, null, null).getCount());
		// Reads the file table directly, not through the provider, filtering on the deleted
		// account's id.
		Cursor files = new SmbFileTable(RuntimeEnvironment.getApplication()).query(null, "accountId = ?", new String[] { accountId }, null);
		assertEquals(0, files.getCount());
	}
}
