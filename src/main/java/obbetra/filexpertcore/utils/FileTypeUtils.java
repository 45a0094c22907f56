package obbetra.filexpertcore.utils;

import java.net.URLConnection;

public class FileTypeUtils {
	/**
	 * The mime type that the name's extension tells; application/octet-stream when none does.
	 */
	public static String getMimeType(String fileName) {
		String mime = URLConnection.guessContentTypeFromName(fileName);
		return mime == null ? "application/octet-stream" : mime;
	}

	/**
	 * A file's extension in lower case, without the dot; "" for a folder or a name without one.
	 */
	public static String getSuffix(String fileName, int isFile) {
		int dot = fileName.lastIndexOf('.');
		// isFile must be exactly 1. For example, "Song.MP3" gives "mp3" and "a.tar.gz" gives "gz".
		return isFile == 1 && dot >= 0 ? fileName.substring(dot + 1).toLowerCase() : "";
	}
}
