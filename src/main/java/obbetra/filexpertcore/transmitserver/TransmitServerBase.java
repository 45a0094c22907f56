package obbetra.filexpertcore.transmitserver;

import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import obbetra.filexpertcore.contentprovider.network.NetWorkContentProviderBase;

/**
 * The HTTP server through which a plug-in's share files reach local players, on its primary and
 * secondary ports. GET /SHORT_URI streams the file (SHORT_URI is the uri's path after the
 * provider's authority); PUT /SHORT_URI with a Content-Length stores the body there.
 */
public abstract class TransmitServerBase {
	private final List<NanoHTTPD> servers = new ArrayList<NanoHTTPD>();

	protected abstract int getProviderId();

	protected abstract int getPrimaryPort();

	protected abstract int getSecondaryPort();

	/** Serves the provider's files; once started, later calls do nothing. */
	public synchronized void start(final NetWorkContentProviderBase provider) throws IOException {
		// A second call returns at once. If the secondary port fails to start, the primary stays
		// in the list, and stop still frees it.
		if (!servers.isEmpty())
			return;
		for (int port : new int[] { getPrimaryPort(), getSecondaryPort() }) {
			NanoHTTPD server = new NanoHTTPD(port) {
				@Override
				public Response serve(IHTTPSession session) {
					return TransmitServerBase.serve(provider, session);
				}
			};
			// SOCKET_READ_TIMEOUT bounds idle reads. true runs the server on daemon threads, so
			// they do not keep the process alive.
			server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
			servers.add(server);
		}
	}

	public synchronized void stop() {
		for (NanoHTTPD server : servers)
			server.stop();
		servers.clear();
	}

	private static NanoHTTPD.Response serve(NetWorkContentProviderBase provider, NanoHTTPD.IHTTPSession session) {
		// The request path goes to the provider unchanged, so /a/b.mp3 is looked up as "/a/b.mp3".
		String path = session.getUri();
		try {
			if (session.getMethod() == NanoHTTPD.Method.PUT) {
				Map<String, String> files = new HashMap<String, String>();
				// For a PUT, parseBody saves the body to a temp file and puts that file's path
				// under "content".
				session.parseBody(files);
				File body = new File(files.get("content"));
				boolean stored = provider.uploadFile(path, new FileInputStream(body), body.length(), 0);
				return NanoHTTPD.newFixedLengthResponse(stored ? NanoHTTPD.Response.Status.OK
						: NanoHTTPD.Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, "");
			}
			InputStream in = provider.getInputStream(path);
			if (in == null)
				return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "");
			Bundle info = provider.getFileInfo(path);
			// The length comes from the provider's info, not from the stream, so the two must
			// agree for the client to get the whole file.
			return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, info.getString("pluginMimeType"), in,
					info.getLong("pluginFileSize"));
		} catch (IOException | NanoHTTPD.ResponseException e) {
			// Any read or parse failure answers 500 with an empty body.
			return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, "");
		}
	}
}
