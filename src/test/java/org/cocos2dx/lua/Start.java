/*
 * Walks the first start as one Robolectric run: the server starts first, the first AppActivity
 * forwards to PermissionsDialog, every permission that screen asks for is granted, and the game is
 * started again from the screen's Intent. Only then does it wait for a showing dialog or a login
 * or init-failure event. It then draws the activity window and any showing dialog into one bitmap.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import brasaria.standin.Game;
import brasaria.standin.GameServerStandIn;
import brasaria.standin.Wait;

/**
 * The start (README): the game's activity under Robolectric against the server stand-in. On this
 * first start the permission screen asks for storage, and the player grants it. Prints the game's
 * callbacks and the texts of the dialogs on screen, and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Started before any activity, so the game's first requests find it listening. Its start
		// also clears the requests and accounts of earlier runs.
		GameServerStandIn.start(RuntimeEnvironment.getApplication());
		AppActivity first = Robolectric.buildActivity(AppActivity.class).create().get();
		PermissionsDialog permission = Robolectric.buildActivity(PermissionsDialog.class,
				shadowOf(first).getNextStartedActivity()).setup().get();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("dialog on screen: " + PermissionsDialog.class.getName());
		printTexts(ask.getWindow().getDecorView());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
		// Granting exactly what was requested keeps the shadow's permission checks in step with
		// the result sent below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		int[] granted = new int[asked.length]; // all PERMISSION_GRANTED (0)
		permission.onRequestPermissionsResult(100, asked, granted);
		AppActivity activity = Robolectric.buildActivity(AppActivity.class,
				shadowOf(permission).getNextStartedActivity()).setup().get();
		// Waiting for either condition lets a failed init end the wait as well as a login screen.
		Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				|| AppActivity.events.stream().anyMatch(e -> e.startsWith("Login") || e.startsWith("InitFail")));
		Dialog dialog = ShadowDialog.getLatestDialog();
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and Bitmap.createBitmap throws if that
		// size is zero.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View d = dialog.getWindow().getDecorView();
			System.out.println("dialog on screen: " + dialog.getClass().getName());
			printTexts(d);
			// This centres the dialog: for a 320 by 470 screen and a 280 by 200 dialog the offset
			// is (20, 135).
			canvas.translate((screen.getWidth() - d.getWidth()) / 2f, (screen.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		// The target path is relative to the working directory of the test run.
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved: target/screen.png");
	}

	/**
	 * Prints each non-empty TextView among those that Game.find returns for v.
	 */
	private static void printTexts(View v) {
		for (TextView t : Game.find(v, TextView.class))
			if (t.getText().length() > 0)
				System.out.println("  text: " + t.getText());
	}
}
