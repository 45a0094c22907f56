/*
 * Checks pieces of the host core: the setting store's defaults and integer reads, the plug-in id
 * table, and install statistics recording. packageEvent delivers a package broadcast straight to
 * the receivers registered for its action. anInstallOfThisPluginIsRecordedOnce then checks that
 * only this plug-in's package adds an install row to the statistics table and clears the pending
 * flags.
 */
package obbetra.filexpertcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import obbetra.filexpertcore.db.CoreTable;
import obbetra.filexpertcore.registry.PluginIdTable;
import obbetra.filexpertcore.settings.SettingStore;
import obbetra.filexpertcore.utils.statistics.StatisticsManager;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	@Test
	public void settingsStoreMissingKeysWithTheirDefaultAndGiveValuesBack() {
		SettingStore store = new SettingStore();
		// A nanoTime-based key prefix keeps each run clear of values stored by earlier runs.
		String key = "k" + System.nanoTime();
		assertEquals(5, store.getInt(key + "i", 5));
		// The first read stored 5 as the key's value, so a second read with default 9 returns the
		// stored 5.
		assertEquals(5, store.getInt(key + "i", 9));
		assertEquals("v", store.getString(key + "s", "v"));
		assertEquals("v", store.getString(key + "s", "w"));
		assertTrue(store.getBoolean(key + "b", true));
		assertTrue(store.getBoolean(key + "b", false));

		store.putLong(key + "i", 42L);
		assertEquals(42, store.getInt(key + "i", 0));
		// 1 << 40 is 1099511627776, beyond the int range, so getInt returns the given default 3
		// instead of a truncated value.
		store.putLong(key + "i", 1L << 40);
		assertEquals(3, store.getInt(key + "i", 3));
	}

	@Test
	public void theIdTableGivesThePluginsPrimaryPort() {
		// Plug-in id 4108 maps to port 10024, the port the transmit GET tests connect to.
		assertEquals(Integer.valueOf(10024), PluginIdTable.getIdMap().get(4108));
	}

	/**
	 * Counts rows in the core statistics table whose flag is install.
	 */
	private int installs() {
		return new CoreTable(RuntimeEnvironment.getApplication(), "statistics").query(null, "flag = ?", new String[] { "install" }, null).getCount();
	}

	/**
	 * Robolectric registers a manifest receiver by its actions alone, without the package scheme,
	 * so a package event is handed to each receiver registered for its action.
	 */
	private void packageEvent(String action, String packageName) {
		// The package: scheme puts the package name in the Intent data.
		Intent intent = new Intent(action, Uri.parse("package:" + packageName));
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (receiver.intentFilter.hasAction(action))
				receiver.broadcastReceiver.onReceive(RuntimeEnvironment.getApplication(), intent);
	}

	@Test
	public void anInstallOfThisPluginIsRecordedOnce() {
		// Both pending flags and a source for plug-in 4108 are set first, so the test can see the
		// install clear them.
		StatisticsManager.setInstallPending(true);
		StatisticsManager.setUpdatePending(true);
		StatisticsManager.getPluginSourceMap().put(4108, "market");
		int before = installs();

		// An install of another package must leave the install pending and write no row.
		packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
		assertTrue(StatisticsManager.isInstallPending());
		assertEquals(before, installs());

		packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.valvolio.filexpert.plugins.smb");
		assertEquals(before + 1, installs());
		assertFalse(StatisticsManager.isInstallPending());
		assertFalse(StatisticsManager.isUpdatePending());
	}
}
