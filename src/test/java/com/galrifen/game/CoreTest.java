/*
 * Drives Core under Robolectric and checks the game calls each device broadcast causes, read back
 * from the bridge's log through Start.game. Each test launches with the battery at 19 of 100. The
 * tests after the first drain the launch calls, so each assertion sees only what its own broadcast
 * caused. Cases are listed as inputs with expected calls, which pins down how battery, Wi-Fi
 * signal and connection state are folded into small codes.
 */
package com.galrifen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	private Activity core;

	@Before
	public void setUp() throws Exception {
		// A level of 19 of 100 is below the lowest step, so the launch reports battery step 1.
		core = Start.launch(19, 100);
	}

	@Test
	public void startHandsTheGameItsChannelAndTheBattery() {
		// The two launch calls arrive in this order, the battery step ahead of the channel.
		assertEquals(Arrays.asList("BETTERY_CHANGED(1)", "CHANNEL(release_test)"), Start.game());
	}

	@Test
	public void batteryIsFoldedToFourStepsAndSentEveryTime() {
		Start.game();
		// Each row is level, scale and expected step, with steps falling at 75, 50 and 20 percent
		// of the scale: 37 of 50 is 74 percent, giving 3. The repeated 19 shows that an unchanged
		// step is still sent.
		int[][] cases = { { 75, 100, 4 }, { 37, 50, 3 }, { 50, 100, 3 }, { 49, 100, 2 }, { 20, 100, 2 },
				{ 19, 100, 1 }, { 19, 100, 1 } };
		for (int[] c : cases) {
			core.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
					.putExtra("level", c[0]).putExtra("scale", c[1]));
			assertEquals(Collections.singletonList("BETTERY_CHANGED(" + c[2] + ")"), Start.game());
		}
	}

	@Test
	public void wifiSendsOnlyAChangeOfTheFoldedLevel() {
		Start.game();
		// Of 5 levels, percent p gives level p * 4.
		float[] percents = { 1f, 0.25f, 0f, 0.5f, 0.75f };
		// Only levels 1, 2 and 3 reach the game here: the first reading, level 4, and level 0
		// right after level 1 send nothing.
		String[] sent = { null, "1", null, "2", "3" };
		for (int i = 0; i < percents.length; i++) {
			ShadowWifiManager.setSignalLevelInPercent(percents[i]);
			core.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
			assertEquals(sent[i] == null ? Collections.emptyList()
					: Collections.singletonList("NETWORK_RSSI_CHANGED(" + sent[i] + ")"), Start.game());
		}
	}

	@Test
	public void networkSendsWifiThenMobileAndNothingForAMissingType() {
		Start.game();
		ShadowConnectivityManager connectivity = shadowOf(
				(ConnectivityManager) core.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Codes by type and state are Wi-Fi connected 60010, Wi-Fi disconnected 60011, mobile
		// connected 60012 and mobile disconnected 60013, with Wi-Fi reported before mobile.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
		core.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(Arrays.asList("REFRESH_NETWORK(60010)", "REFRESH_NETWORK(60013)"), Start.game());

		// A type with no network info sends no code at all.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
		core.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(Collections.singletonList("REFRESH_NETWORK(60012)"), Start.game());

		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		core.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(Collections.singletonList("REFRESH_NETWORK(60011)"), Start.game());
	}

	@Test
	public void lowStorageAndOtherActionsAreOnlyLogged() {
		Start.game();
		core.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
		// Screen-on is not in Core's filter, so it is handed straight to a fresh receiver, with
		// the activity as context.
		new CoreReceiver().onReceive(core, new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		List<String> logged = new ArrayList<String>();
		// Logs must be read before Start.game, which clears them.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CoreReceiver")) {
			logged.add(item.msg);
		}
		assertTrue(logged.contains("Receiver Action:" + Intent.ACTION_DEVICE_STORAGE_LOW));
		assertTrue(logged.contains("Receiver Action:" + Intent.ACTION_SCREEN_ON));
		assertEquals(Collections.emptyList(), Start.game());
	}

	/**
	 * Builds a network of the given type whose detailed and coarse states agree, both connected or
	 * both disconnected.
	 */
	private static NetworkInfo network(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0,
				true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}
}
