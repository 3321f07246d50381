/*
 * Stand-in for the cocos2d-x engine's helper, which is not part of this project. It keeps only the
 * writable path: the context's files folder.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {
	private static String sCocos2dxWritablePath;

	public static void init(Context context) {
		sCocos2dxWritablePath = context.getFilesDir().getAbsolutePath();
	}

	public static String getCocos2dxWritablePath() {
		return sCocos2dxWritablePath;
	}
}
