/*
 * Stand-in for the cocos2d-x engine's native side of the image picker: the native callbacks that
 * PCImagePicker declares. Robolectric puts it in place of those natives for every run
 * (robolectric.properties); each callback is printed and kept in `callbacks`.
 */
package org.cocos2dx.lua;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PCImagePicker.class)
public class ShadowEngine {
	/** What the engine was told, as "name(args)", in arrival order. */
	public static final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());

	private static void callback(String c) {
		callbacks.add(c);
		System.out.println("engine callback: " + c);
	}

	@Implementation
	protected static void overLimitFileSize() {
		callback("overLimitFileSize()");
	}

	@Implementation
	protected static void overLimitFrameSize() {
		callback("overLimitFrameSize()");
	}

	@Implementation
	protected static void onClickCancel() {
		callback("onClickCancel()");
	}

	@Implementation
	protected static void onSavePhotoAlbumFail() {
		callback("onSavePhotoAlbumFail()");
	}

	@Implementation
	protected static void onSavePhotoAlbumSuc() {
		callback("onSavePhotoAlbumSuc()");
	}

	@Implementation
	protected static void onImageSaved(String savePath) {
		callback("onImageSaved(" + savePath + ")");
	}
}
