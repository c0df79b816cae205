/*
 * Robolectric tests that drive AppActivity, PCImagePicker, PermissionsDialog and the device and
 * package classes, and check their effect through the strings recorded in engine, Intents the
 * activities started, dialogs on screen and files written. setUp runs before each test, and the
 * picker tests read engine by index from 0, so they rely on it holding only that test's callbacks,
 * in arrival order. Picker results are fed back through the activity's shadow with the album
 * Intent, and each setPickParam call changes how the next result is judged.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.sdk.plugins.MystiqueDevice;
import com.sdk.plugins.MystiquePackage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import brasaria.standin.Game;
import brasaria.standin.Wait;

/** Issue 7's jobs: the image picker, the permission screen, device and package info. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameAppTest {
	/** What the engine stand-in was told. */
	private static final List<String> engine = ShadowEngine.callbacks;

	/**
	 * The Robolectric application, used for its cache directory, content resolver, permissions and
	 * package manager.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Taken again before every test, because Robolectric gives each test a fresh application.
		app = RuntimeEnvironment.getApplication();
		Game.reset();
		Game.privacyAccepted();
	}

	/**
	 * Writes a blank w by h ARGB PNG at quality 100 and returns its file Uri. The stream is closed
	 * before returning, so the file is complete when the picker reads it.
	 */
	private static Uri png(File dir, String name, int w, int h) throws Exception {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(f);
	}

	@Test
	public void thePickerSavesWhatFitsAndTellsTheEngineWhatDoesNot() throws Exception {
		// setup() runs the whole create, start and resume sequence, so the activity can start
		// activities for a result.
		AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		new File(Environment.getExternalStorageDirectory().getAbsolutePath()).mkdirs();
		// The test's own cases show the meaning of the arguments: the second is a file-size limit
		// (0.0001 rejects a 120 by 80 PNG), the fourth is the JPEG quality, and the last two bound
		// the frame (10 by 10 rejects 120 by 80).
		PCImagePicker.setPickParam(false, 1.0, true, 0.8, 2000, 2000);
		PCImagePicker.openPhotoAlbum();
		// This pops the recorded Intent, so the next call gets the camera's Intent and not the
		// album's again.
		Intent album = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		PCImagePicker.openCamera();
		Intent camera = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		Uri picked = png(app.getCacheDir(), "picked.png", 120, 80);
		// -1 is Activity.RESULT_OK. The 0 used below is RESULT_CANCELED, which sends no data.
		shadowOf(game).receiveResult(album, -1, new Intent().setData(picked));
		assertEquals(1, engine.size());
		// This strips the call text to get the path, so "onImageSaved(/a/b.jpg)" gives "/a/b.jpg".
		String saved = engine.get(0).substring("onImageSaved(".length(), engine.get(0).length() - 1);
		assertEquals(org.cocos2dx.lib.PCPlatformHelper.getExternalStoragePath() + "/imgpickerphototemp.jpg", saved);
		byte[] head = new byte[2];
		java.io.FileInputStream in = new java.io.FileInputStream(saved);
		in.read(head);
		in.close();
		// 0xFF 0xD8 opens every JPEG, so the picked PNG was re-encoded as a JPEG, not copied.
		assertEquals((byte) 0xFF, head[0]);
		assertEquals((byte) 0xD8, head[1]);

		PCImagePicker.setPickParam(false, 1.0, true, 0.8, 10, 10);
		shadowOf(game).receiveResult(album, -1, new Intent().setData(picked));
		PCImagePicker.setPickParam(false, 0.0001, true, 0.8, 2000, 2000);
		shadowOf(game).receiveResult(album, -1, new Intent().setData(picked));
		shadowOf(game).receiveResult(album, 0, null);
		// The order matches the three results above: the frame is over the 10 by 10 limit, the
		// file is over 0.0001, and then the pick is cancelled.
		assertEquals(List.of("overLimitFrameSize()", "overLimitFileSize()", "onClickCancel()"), engine.subList(1, 4));
		// the size is what the stream holds, not what it says is ready to read
		PCImagePicker.setPickParam(false, 1.0, true, 0.8, 2000, 2000);
		Uri slow = Uri.parse("content://media/external/images/media/7");
		// 2 << 20 is 2,097,152 bytes, over the limit that 1.0 sets. Because available() reports 0,
		// only a size counted from the bytes actually read can reject it.
		shadowOf(app.getContentResolver()).registerInputStream(slow, new java.io.ByteArrayInputStream(new byte[2 << 20]) {
			public synchronized int available() {
				return 0;
			}
		});
		shadowOf(game).receiveResult(album, -1, new Intent().setData(slow));
		// The list from index 4 to the end must be this one entry, so no onImageSaved may follow
		// the rejection.
		assertEquals(List.of("overLimitFileSize()"), engine.subList(4, engine.size()));

		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PCImagePicker.saveImageToPhotoAlbum(saved);
		File gallery = new File(Environment.getExternalStorageDirectory(), "kofImages");
		// listFiles gives null if the folder was never made, so a missing folder fails here with
		// an exception.
		assertEquals(1, gallery.listFiles().length);
		// contains is used here instead of an index, because the earlier steps already filled the
		// list.
		assertTrue(engine.contains("onSavePhotoAlbumSuc()"));
	}

	@Test
	public void thePickedPictureIsSavedAtTheQualityTheGameSets() throws Exception {
		Robolectric.buildActivity(AppActivity.class).setup();
		new File(Environment.getExternalStorageDirectory().getAbsolutePath()).mkdirs();
		// a photo with detail (Robolectric's MediaStore hands the picker a blank one)
		Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		// The fixed seed makes the noise the same on every run. Noise keeps the JPEG size tied to
		// quality, since a flat picture compresses to almost nothing at any quality.
		java.util.Random noise = new java.util.Random(7);
		for (int x = 0; x < 120; x++)
			for (int y = 0; y < 80; y++)
				photo.setPixel(x, y, 0xFF000000 | noise.nextInt(0x1000000));
		long[] sizes = new long[2];
		double[] qualities = { 0.30, 0.95 };
		java.util.Locale locale = java.util.Locale.getDefault();
		// a device whose locale writes the scale as 0,30
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		// finally restores the default locale even when an assertion fails, so later tests don't
		// run in German.
		try {
			for (int i = 0; i < 2; i++) {
				PCImagePicker.setPickParam(false, 1.0, true, qualities[i], 2000, 2000);
				assertTrue(PCImagePicker.getInstance().compressAndSaveImage(photo));
				// This relies on each compressAndSaveImage call adding exactly one entry. The
				// length is read right after each save because the picker writes to a fixed file
				// name.
				String saved = engine.get(i);
				sizes[i] = new File(saved.substring("onImageSaved(".length(), saved.length() - 1)).length();
			}
		} finally {
			java.util.Locale.setDefault(locale);
		}
		// The message shows both sizes on failure, and sizes[0] > 0 also rejects an empty file.
		assertTrue(sizes[0] + " at 0.30, " + sizes[1] + " at 0.95", sizes[0] > 0 && sizes[0] < sizes[1]);
		// a file that can't be opened is no saved picture
		assertFalse(PCImagePicker.getInstance().saveMyBitmap(new File(app.getCacheDir(), "none/picked.jpg").getPath(), photo, 80));
	}

	@Test
	public void aFailedSaveToTheAlbumIsReportedOnceAndNotAsASuccess() throws Exception {
		Robolectric.buildActivity(AppActivity.class).setup();
		File storage = Environment.getExternalStorageDirectory();
		storage.mkdirs();
		File picture = new File(app.getCacheDir(), "picture.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// a plain file where the album's folder belongs: the picture's file can't be created
		new File(storage, "kofImages").createNewFile();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PCImagePicker.saveImageToPhotoAlbum(picture.getAbsolutePath());
		// The whole list must equal one failure, so a success or a repeated failure both fail.
		assertEquals(List.of("onSavePhotoAlbumFail()"), engine);
	}

	@Test
	public void aFirstStartWithoutStorageShowsThePermissionScreenWhoseGrantOpensTheGame() {
		// Denied before create, so AppActivity hands over to the permission screen instead of
		// starting.
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Only create(): the activity finishes itself, so resuming it isn't part of this path.
		AppActivity game = Robolectric.buildActivity(AppActivity.class).create().get();
		assertTrue(game.isFinishing());
		Intent start = shadowOf(game).getNextStartedActivity();
		assertEquals(PermissionsDialog.class.getName(), start.getComponent().getClassName());
		PermissionsDialog screen = Robolectric.buildActivity(PermissionsDialog.class, start).setup().get();
		AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's work is posted to the main looper, so it is idled before the request is
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

		// denied while the system may still ask: the screen explains and asks again
		screen.onRequestPermissionsResult(100, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED });
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		// Both checks matter: the screen must build a fresh dialog, and it must be showing.
		assertTrue(again != first && again.isShowing());

		// granted: the game starts and the screen finishes
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		screen.onRequestPermissionsResult(100, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(screen.isFinishing());
		// The game is started with the Intent the screen sent, as the system would start it.
		Robolectric.buildActivity(AppActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
		Wait.until(() -> AppActivity.events.contains("InitSuccess()"));
	}

	@Test
	public void deniedForGoodItOffersTheAppSettings() {
		Intent start = new Intent(app, PermissionsDialog.class)
				.putExtra("permissArray", new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE });
		PermissionsDialog screen = Robolectric.buildActivity(PermissionsDialog.class, start).setup().get();
		// Set after setup but before the denial arrives, so the screen reads it as denied for
		// good.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
		screen.onRequestPermissionsResult(100, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED });
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		choice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent settings = shadowOf(screen).getNextStartedActivity();
		// This is Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pointed at this app by the
		// package: URI below.
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals("package:com.renveto.our.kof", settings.getDataString());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void deviceAndPackageInfo() throws Exception {
		// getDeviceDetail returns a JSON string, which is parsed here to read single fields.
		JSONObject device = new JSONObject(new MystiqueDevice(app).getDeviceDetail());
		assertEquals("android", device.getString("system_name"));
		assertEquals(android.os.Build.MODEL, device.getString("model"));
		MystiquePackage pkg = new MystiquePackage(app);
		assertEquals("com.renveto.our.kof", pkg.getPackageName());
		assertEquals("1.9.6", pkg.getVersionText());
	}
}
