/*
 * Stand-in for the game's activity (the cocos2d-x engine's AppActivity). It does what the game
 * does with the SDK: gets Brasaria_Entry, sets the spreads callback, inits, logs in once init
 * succeeded, and forwards its lifecycle; it registers for push (GoogleSDK) and hands activity
 * results to the image picker. Without the storage permission it opens the game's permission
 * screen (PermissionsDialog) instead, which starts it again once granted. Each answer of the SDK
 * is printed and kept in `events`.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.renveto.our.kof.GoogleSDK;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.pay.Brasaria_Entry;

public class AppActivity extends Activity {
	/** The SDK's answers, as "Name(args)", in arrival order. */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private Brasaria_Entry entry;

	static void event(String e) {
		events.add(e);
		System.out.println("game callback: " + e);
	}

	private final Brasaria_CallBackListener listener = new Brasaria_CallBackListener() {
		public void Brasaria_InitSuccess() {
			event("InitSuccess()");
			entry.Brasaria_Login();
		}

		public void Brasaria_InitFail(int code) {
			event("InitFail(" + code + ")");
		}

		public void Brasaria_LoginSuccess(String tokenId, String userInfo) {
			event("LoginSuccess(" + tokenId + ", " + userInfo + ")");
		}

		public void Brasaria_LoginFail(int code) {
			event("LoginFail(" + code + ")");
		}

		public void Brasaria_LogoutSuccess() {
			event("LogoutSuccess()");
		}

		public void Brasaria_LogoutFail(int code) {
			event("LogoutFail(" + code + ")");
		}

		public void Brasaria_SwitchingAccount(boolean success, String tokenId, String userInfo) {
			event("SwitchingAccount(" + success + ", " + tokenId + ", " + userInfo + ")");
		}

		public void Brasaria_ExitGame() {
			event("ExitGame()");
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			startActivity(new Intent(this, PermissionsDialog.class).putExtra("permissArray", new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }));
			finish();
			return;
		}
		entry = Brasaria_Entry.getInstance(this);
		entry.Brasaria_SetSpreadsCallBack(new Brasaria_SpreadsCallBack() {
			public void Brasaria_Spreads(String key, String value) {
				event("Spreads(" + key + ", " + value + ")");
			}
		});
		entry.Brasaria_Init("1", "1.9.6", "1", listener);
		PCImagePicker.getInstance().init(this);
		GoogleSDK.getInstance().onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		entry.Brasaria_onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		entry.Brasaria_onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		entry.Brasaria_onResume();
	}

	@Override
	protected void onPause() {
		entry.Brasaria_onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		entry.Brasaria_onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (entry != null) {
			GoogleSDK.getInstance().onDestroy();
			entry.Brasaria_onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		entry.Brasaria_onActivityResult(requestCode, resultCode, data);
		try {
			PCImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
		} catch (FileNotFoundException e) {
			System.out.println("image picker: " + e);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		entry.Brasaria_onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		entry.Brasaria_onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		entry.Brasaria_onBackPressed();
		super.onBackPressed();
	}
}
