/*
 * Serves files from the Samba share over HTTP and checks GET, PUT and not-found replies. Before
 * each test, logInAndServe makes a fresh share folder holding a.txt, lists it through the
 * provider, and starts the transmit server through PluginLoginActivity. Requests go to loopback on
 * a given port, with the provider folder path as the URL path.
 */
package com.valvolio.filexpert.plugins.smb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import obbetra.filexpertcore.activity.PluginLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class SmbTransmitTest {
	/**
	 * The provider URI of this test's share folder; dir is the same folder as seen on disk.
	 */
	private Uri folder;
	private File dir;

	@Before
	public void logInAndServe() throws Exception {
		folder = SambaShare.freshFolder("http");
		dir = new File(SambaShare.DIR, folder.getLastPathSegment());
		Files.write(new File(dir, "a.txt").toPath(), "hello over http".getBytes());
		// Lists the folder through the provider before any request, so a.txt is already a listed
		// entry when it is served.
		SambaShare.resolver().query(folder, null, null, null, null).close();
		Robolectric.buildActivity(PluginLoginActivity.class).get().startTransmitServer();
	}

	private HttpURLConnection open(int port, String name) throws Exception {
		// The URL path repeats the provider folder path, account id first, followed by the file
		// name.
		return (HttpURLConnection) new URL("http://127.0.0.1:" + port + folder.getPath() + "/" + name).openConnection();
	}

	@Test
	public void getStreamsAListedFileWithItsLengthAndType() throws Exception {
		HttpURLConnection get = open(10024, "a.txt");
		assertEquals(200, get.getResponseCode());
		assertEquals("text/plain", get.getContentType());
		// 15 is the byte length of hello over http.
		assertEquals(15, get.getContentLengthLong());
		assertEquals("hello over http", new String(get.getInputStream().readAllBytes()));
	}

	@Test
	public void putStoresTheBodyOnTheShare() throws Exception {
		// The upload goes to port 10026 rather than port 10024, which the GET tests use.
		HttpURLConnection put = open(10026, "put.bin");
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		// A single nonzero byte at offset 123 means a shifted or zero-filled upload would fail the
		// array comparison below.
		byte[] body = new byte[20000];
		body[123] = 9;
		// Fixed-length streaming sends the 20000-byte body with its length declared up front
		// instead of chunked.
		put.setFixedLengthStreamingMode(body.length);
		try (OutputStream out = put.getOutputStream()) {
			out.write(body);
		}
		assertEquals(200, put.getResponseCode());
		assertArrayEquals(body, Files.readAllBytes(new File(dir, "put.bin").toPath()));
		// The upload closed the file on the share, so it can be deleted.
		SambaShare.resolver().delete(Uri.parse(folder + "/put.bin"), null, null);
		assertFalse(new File(dir, "put.bin").exists());
	}

	@Test
	public void aMissingFileIsNotFound() throws Exception {
		// The file was never written to the folder, so the server replies 404.
		assertEquals(404, open(10024, "missing.txt").getResponseCode());
	}
}
