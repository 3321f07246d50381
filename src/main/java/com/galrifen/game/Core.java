package com.galrifen.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * The game's activity. It hands the channel and the device's broadcasts to the game.
 */
public class Core extends Cocos2dxActivity {

	private static String mChannel;

	private final CoreReceiver mCoreReceiver = new CoreReceiver();
	/**
	 * CoreReceiver casts its context to Core, so each broadcast is passed on with this Core,
	 * whatever context the receiver is handed.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mCoreReceiver.onReceive(Core.this, intent);
		}
	};

	public static void SetChannel(String channel) {
		mChannel = channel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SpeechRecorder.getInstance(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		registerReceiver(mReceiver, filter);

		CallRadio("CHANNEL", mChannel);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Calls the game's Lua function name with value, on the GL thread.
	 */
	public static void CallRadio(final String name, final String value) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(name, value);
			}
		});
	}

	public void RunRefreshNetwork(int code) {
		CallRadio("REFRESH_NETWORK", String.format("%d", code));
	}
}
