/*
 * Appends a slash unless the path already ends in one, so "/a" becomes "/a/".
 */
package obbetra.filexpertcore.utils;

public class PathUtils {
	public static String addTrailingSeparator(String path) {
		return path.endsWith("/") ? path : path + "/";
	}
}
