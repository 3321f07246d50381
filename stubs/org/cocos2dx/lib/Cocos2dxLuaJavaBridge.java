/*
 * Stand-in for the cocos2d-x engine's bridge into the game's Lua, which is not part of this
 * project. Each call is logged as luaFunctionName(value), so every event the game gets shows there.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		Log.i("Cocos2dxLuaJavaBridge", luaFunctionName + "(" + value + ")");
		return 0;
	}
}
