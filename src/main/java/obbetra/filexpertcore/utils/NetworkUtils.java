/*
 * Network checks against the active network reported by ConnectivityManager, plus a StrictMode
 * policy that lets the calling thread use the network.
 */
package obbetra.filexpertcore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;

public class NetworkUtils {
	/** Lets the calling screen's thread reach the network. */
	public static void prepare(Context context) {
		// The new thread policy replaces the current one outright. Apart from permitting network
		// access, it detects nothing.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
	}

	public static boolean isWifiConnected(Context context) {
		// No active network gives false. So does an active network that is connected but is not
		// Wi-Fi.
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static NetworkInfo activeNetwork(Context context) {
		return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}
}
