/*
 * Handles package broadcasts by reading the package name from the intent's data URI. Only when
 * that name is the plugin package and an install or update is pending does it act: it clears both
 * pending flags and, for the added action alone, records an install using the source mapped to the
 * current plugin id.
 */
package obbetra.filexpertcore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import obbetra.filexpertcore.FeApplicationBase;
import obbetra.filexpertcore.activity.PluginConstants;
import obbetra.filexpertcore.utils.statistics.StatisticsManager;

public class PackageStatisticsReceiver extends BroadcastReceiver {
	private Context context;
	@Override
	public void onReceive(Context ctx, Intent intent) {
		this.context = ctx;
		Uri uri = intent.getData();
		// The data URI has the form "package:name", so "package:com.example.app" yields
		// "com.example.app".
		String packageName = uri.toString().split(":")[1];
		Log.e("PackageStatistics", "packageName=" + packageName);
		String action = intent.getAction();
		StatisticsManager mgr = FeApplicationBase.getStatisticsManager();
		
		if(packageName.equals(PluginConstants.sPackageName)){
			if(StatisticsManager.isInstallPending()||StatisticsManager.isUpdatePending()){
				FeApplicationBase app = FeApplicationBase.getInstance();
				int pluginId = app.getPluginId();
				Log.e("PackageStatistics ", "pluginId=" + pluginId + " action=" + action);
				// Both flags are cleared before the action is checked, so a removal or replacement
				// also consumes the pending state.
				StatisticsManager.setInstallPending(false);
				StatisticsManager.setUpdatePending(false);
				if(action.equals(Intent.ACTION_PACKAGE_REMOVED)){
					
				}else if(action.equals(Intent.ACTION_PACKAGE_ADDED)){
					mgr.recordInstall(StatisticsManager.getPluginSourceMap().get(pluginId) , PluginConstants.sPackageName);
				}else if(action.equals(Intent.ACTION_PACKAGE_REPLACED)){
					
				}
			}
		}
	}
}
