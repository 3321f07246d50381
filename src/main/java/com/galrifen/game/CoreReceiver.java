/*
 * Receives system broadcasts and dispatches them by action: connectivity changes, low storage,
 * battery changes and Wi-Fi signal changes, while any other action is only logged. On each battery
 * broadcast the charge percentage is bucketed into levels 1 to 4 and reported through
 * Core.CallRadio. Wi-Fi strength is bucketed into levels 1 to 3 and reported only when it differs
 * from the level stored last time. Connectivity changes query both Wi-Fi and mobile network info
 * and pass a code for each type and connection state to RunRefreshNetwork on the receiving
 * context, which must be a Core.
 */
package com.galrifen.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class CoreReceiver extends BroadcastReceiver {

	private static String TAG = "CoreReceiver";
	final String SYSTEM_DIALOG_REASON_KEY = "reason";

	private int mCurrentBetteryLevel = 4;// 电池电量等级
	/**
	 * Starts at 3, so a first reading that also maps to 3 sends no event.
	 */
	private int mCurrentWifiLevel = 3;// WIFI信号强度

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.w(TAG, "Receiver Action:" + action);
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// 网络
			NetworkBroadcast(context);
		} else if (action.equals(Intent.ACTION_DEVICE_STORAGE_LOW)) {
			// 内存不足广播
			MemoryBroadcast(context);
		} else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			// 电池状态改变
			BetteryBroadcast(context, intent);
		} else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
			// wifi 信号改变
			WifiBroadcast(context);
		} else
		{
			Log.w(TAG, "未处理广播类型：" + action);
		}
	}

	/**
	 * wifi信号变化
	 * 
	 * @param context
	 */
	private void WifiBroadcast(Context context) {
		WifiManager wifi_service = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifi_service.getConnectionInfo();
		// With 5 levels the result is 0 to 4; 3 or 4 map to 3, 2 maps to 2, and 0 or 1 map to 1.
		int strength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
		int wifiLevel = 3;
		if (strength >= 3) {
			wifiLevel = 3;
		} else if (strength > 1) {
			wifiLevel = 2;
		} else {
			wifiLevel = 1;
		}
		Log.w(TAG, "网络信号:" + strength);
		if (wifiLevel != mCurrentWifiLevel) {
			mCurrentWifiLevel = wifiLevel;
			Core.CallRadio("NETWORK_RSSI_CHANGED",String.format("%d", mCurrentWifiLevel));
		}

	}

	/**
	 * 电池处理
	 * 
	 * @param context
	 * @param intent
	 */
	private void BetteryBroadcast(Context context, Intent intent) {
		int level = intent.getIntExtra("level", 0);
		int scale = intent.getIntExtra("scale", 100);
		// Integer math truncates: level 37 of scale 50 gives 74, which falls in the 50 to 74 band
		// and yields level 3; a missing level extra counts as 0 and yields level 1.
		int Percent = level * 100 / scale;
		int chargeLevel = 4;
		if (Percent >= 75) {
			chargeLevel = 4;
		} else if (Percent >= 50) {
			chargeLevel = 3;
		} else if (Percent >= 20) {
			chargeLevel = 2;
		} else {
			chargeLevel = 1;
		}
		mCurrentBetteryLevel = chargeLevel;
		Core.CallRadio("BETTERY_CHANGED",String.format("%d", mCurrentBetteryLevel));
	}

	/**
	 * 内存不足广播
	 * 
	 * @param context
	 */
	private void MemoryBroadcast(Context context) {
		Log.w(TAG, "可用内存不足");
	}

	/**
	 * 网络广播处理
	 * 
	 * @param context
	 */
	private void NetworkBroadcast(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Wi-Fi is handled before mobile, so one broadcast can trigger two refresh calls; a type
		// with no info is skipped.
		if (wifiNetInfo != null) {
			if (wifiNetInfo.isConnected()) {
				((Core) context).RunRefreshNetwork(60010);
			} else {
				((Core) context).RunRefreshNetwork(60011);
			}
		}
		if (mobNetInfo != null) {
			if (mobNetInfo.isConnected()) {
				((Core) context).RunRefreshNetwork(60012);
			} else {
				((Core) context).RunRefreshNetwork(60013);
			}
		}
	}
}
