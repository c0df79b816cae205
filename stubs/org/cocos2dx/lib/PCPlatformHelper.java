/*
 * Stand-in for the game engine's platform helper (cocos2d-x side): the writable storage folder.
 */
package org.cocos2dx.lib;

import android.os.Environment;

public class PCPlatformHelper {

	/** The external storage folder, without a trailing "/". */
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
