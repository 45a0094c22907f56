package com.valvolio.filexpert.plugins.smb;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The Samba that .ci/samba starts: its share on disk, its user, and the log-in that the host
 * app makes through the file provider.
 */
public final class SambaShare {
	/**
	 * The smb.dir property names the Samba root. Tests read and write the share folder directly on
	 * disk.
	 */
	public static final String DIR = System.getProperty("smb.dir", "/tmp/fe-samba") + "/share";
	public static final String USER = "feuser";
	public static final String PASSWORD = "fepass";
	/** The second user, whose password holds characters that a URL reserves. */
	public static final String USER2 = "feuser2";
	/**
	 * "@" and ":" would split a user:pass@host URL, so logging in with this password shows whether
	 * they are escaped.
	 */
	public static final String PASSWORD2 = "fe@pass:2";
	public static final Uri FILES = Uri.parse("content://obbetra.filexpertcore.contentprovider.smb.file/");
	public static final Uri ACCOUNTS = Uri.parse("content://obbetra.filexpertcore.contentprovider.smb.account/");

	public static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	public static Bundle login(String password) {
		return login(USER, password);
	}

	public static Bundle login(String user, String password) {
		Bundle extras = new Bundle();
		extras.putString("_id", "");
		extras.putString("domainname", "");
		extras.putString("serveraddress", "127.0.0.1");
		extras.putString("account", user);
		extras.putString("password", password);
		extras.putString("byname", "test");
		extras.putString("anonymous", "false");
		// The provider's login call. freshFolder reads the account id from "account_id" in the
		// returned bundle.
		return resolver().call(FILES, "netToolLogin", null, extras);
	}

	/** Logs in and answers the uri of a fresh folder of the share, made on disk. */
	public static Uri freshFolder(String name) throws Exception {
		String accountId = login(PASSWORD).getString("account_id");
		// The nanoTime suffix gives each test its own folder, so tests do not see each other's
		// files.
		File dir = new File(DIR, name + System.nanoTime());
		Files.createDirectories(dir.toPath());
		// Uri shape: the files root, then the account id as the first path segment, then /share/
		// and the folder name.
		return Uri.parse(FILES + accountId + "/share/" + dir.getName());
	}
}
