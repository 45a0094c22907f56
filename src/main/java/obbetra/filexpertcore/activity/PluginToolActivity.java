package obbetra.filexpertcore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Locale;

/**
 * A plug-in's start screen: it shows the plug-in's icon and title and, when the plug-in can log
 * in by itself, logs in off the UI thread and hands the host the outcome as its result.
 */
public abstract class PluginToolActivity extends Activity {

	protected abstract boolean canAutoLogin();

	protected abstract boolean doLogin();

	protected abstract String getAccountName();

	protected abstract String getAccountUri();

	protected abstract int getIconResId();

	protected abstract int getPluginType();

	protected abstract int getFailReason();

	protected abstract boolean isLoggedIn();

	protected abstract int getTitleResId();

	protected abstract String getPluginName();

	/**
	 * Only the language code is compared, so any Chinese locale counts, whatever its region or
	 * script.
	 */
	protected boolean isChinese() {
		return Locale.getDefault().getLanguage().equals("zh");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The title resource is shown in an ImageView too, so getTitleResId must name a drawable.
		for (int resId : new int[] { getIconResId(), getTitleResId() }) {
			ImageView image = new ImageView(this);
			image.setImageResource(resId);
			layout.addView(image);
		}
		setContentView(layout);
		// Without auto log-in the screen stays open and sets no result.
		if (canAutoLogin()) {
			// Log-in runs on a new thread, not the UI thread. The result is set and the activity
			// finished from that thread.
			new Thread(new Runnable() {
				public void run() {
					doLogin();
					Intent result = new Intent();
					result.putExtra("islogin", isLoggedIn());
					result.putExtra("fail_reason", getFailReason());
					result.putExtra("tab_name", getAccountName());
					result.putExtra("tab_uri", getAccountUri());
					result.putExtra("plugin_type", getPluginType());
					result.putExtra("plugin_name", getPluginName());
					// The result code is 2 whatever the outcome. The islogin extra, read through
					// isLoggedIn after doLogin, tells success.
					setResult(2, result);
					finish();
				}
			}).start();
		}
	}
}
