/*
 * Shares photos or a link to Facebook from a short-lived activity that closes once the share ends.
 * Callers start it through StartShareActivity with a string array whose first element picks the
 * mode. onCreate prepares the SDK, a CallbackManager and a ShareDialog, then hands the array to
 * ShareFaceBook. Photos are decoded from disk paths on an AsyncTask into the shared photos list
 * and shared from onPostExecute. Every outcome ends in shareCallback, which hides the loading
 * view, finishes the activity and reports a status to Brasaria_Statics.mSpreadsCallBack.
 */
package brasaria.android.channels.FB;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.ArrayList;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

public class Brasaria_FB_ShareActivity extends Activity {

	private static final String Logtag = "FB_ShareActivity  ==>";
	private boolean canPresentShareDialog;
	private boolean canPresentShareDialogWithPhotos;

	/**
	 * Filled on ExecuteTask's worker thread and read in onPostExecute on the main thread;
	 * AsyncTask runs onPostExecute only after doInBackground returns, so the list is complete when
	 * it is shared.
	 */
	private ArrayList<SharePhoto> photos = new ArrayList<SharePhoto>();

	private ShareDialog shareDialog;

	public CallbackManager callbackManager;

	private class ExecuteTask extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... params) {// 在后台执行的方法
			// Index 0 holds the mode string, so paths start at index 1; for {"PhotoShare",
			// "/a.png", "/b.png"} two photos are built.
			for (int i = 1; i < params.length; i++) {
				String path = params[i];
				Bitmap bitmap = getDiskBitmap(path);
				SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(bitmap).build();
				photos.add(sharePhoto);
			}
			return "OK";
		}

		protected void onPostExecute(String result) {// 运行结束的执行的方法

			if (isCancelled()) {
			}
			SharePhotoContent content = new SharePhotoContent.Builder().setPhotos(photos).build();

			// Both flags are set true in onCreate, so the dialog is shown here; its result comes
			// back later through callbackManager in onActivityResult.
			if (canPresentShareDialogWithPhotos) {
				shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
			} else if (hasPublishPermission()) {
				ShareApi.share(content, shareCallback);
			}
		}

		protected void onCancelled() {
			// doInBackground被取消
		}
	}

	/**
	 * Status codes sent under "PhotoShare": "0" success, "1" error, "2" cancel; a link share
	 * reports under the same key. finish() only schedules closing, so the report after it still
	 * runs.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

		@Override
		public void onCancel() {
			Logs.i("info", Logtag + " shareCallback    onCancel  ");
			Brasaria_Loading.stop_Loading();
			Brasaria_FB_ShareActivity.this.finish();
			if (null != Brasaria_Statics.mSpreadsCallBack)
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("PhotoShare", "2");
		}

		@Override
		public void onError(FacebookException error) {
			Logs.i("info", Logtag + " shareCallback    onError  = " + error.getMessage() + " s " + error.getLocalizedMessage());
			Brasaria_Loading.stop_Loading();
			Brasaria_FB_ShareActivity.this.finish();
			if (null != Brasaria_Statics.mSpreadsCallBack)
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("PhotoShare", "1");
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			Logs.i("info", Logtag + " shareCallback    onSuccess  ");
			Brasaria_Loading.stop_Loading();
			Brasaria_FB_ShareActivity.this.finish();
			if (null != Brasaria_Statics.mSpreadsCallBack)
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("PhotoShare", "0");
		}
	};
	private String[] ShaerData;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the "share" extra there is nothing to share, so the activity closes at once and
		// callbackManager stays null.
		if (null != this.getIntent() && this.getIntent().hasExtra("share")) {
			Logs.i("info", Logtag + "  isInitialized = " + FacebookSdk.isInitialized());
			if (!FacebookSdk.isInitialized())
				FacebookSdk.sdkInitialize(Brasaria_FB_ShareActivity.this);
			ShaerData = this.getIntent().getStringArrayExtra("share");
			callbackManager = CallbackManager.Factory.create();
			shareDialog = new ShareDialog(this);
			shareDialog.registerCallback(callbackManager, shareCallback);

			canPresentShareDialog = true;
			canPresentShareDialogWithPhotos = true;
			ShareFaceBook(ShaerData);

		} else {
			this.finish();
		}
	}

	private void ShareFaceBook(String... data) {
		if (data[0].equals("PhotoShare")) {
			// 分享图片
			Brasaria_Loading.show_Loading(Brasaria_FB_ShareActivity.this, Brasaria_GetResId.GetString(Brasaria_FB_ShareActivity.this, "brasaria_tip_loading"), false);
			for (int i = 1; i < photos.size(); i++) {
				photos.remove(i);
			}
			// The list is emptied before the task refills it, so photos from an earlier call are
			// not shared again.
			photos.clear();
			new ExecuteTask().execute(data);
		} else if (data[0].equals("share")) {
			// 分享链接
			Brasaria_Loading.show_Loading(Brasaria_FB_ShareActivity.this, Brasaria_GetResId.GetString(Brasaria_FB_ShareActivity.this, "brasaria_tip_loading"), false);
			Profile profile = Profile.getCurrentProfile();
			ShareLinkContent.Builder mBuilder = new ShareLinkContent.Builder();
			// Link mode reads the URL from data[3], so the array needs at least four elements,
			// e.g. {"share", a, b, url}; elements 1 and 2 are not read here.
			mBuilder.setContentUrl(Uri.parse(data[3]));
			if (data.length >= 5 && data[4] != null) {
				data[4].equals("");
			}
			ShareLinkContent linkContent = mBuilder.build();

			// Falls back from the dialog to a direct ShareApi post, which needs a current Profile
			// and "publish_actions"; when neither is possible the error goes through
			// shareCallback, so the activity still finishes and reports "1".
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				shareDialog.show(linkContent);
			} else if (profile != null && hasPublishPermission()) {
				ShareApi.share(linkContent, shareCallback);
			} else {
				shareCallback.onError(new FacebookException("no share dialog and no publish permission"));
			}
		}
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		Logs.i("info", "FB_ShareActivity  ==> onDestroy ");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding lets the ShareDialog deliver its result to shareCallback; the null check
		// covers launches without the "share" extra.
		if (callbackManager != null) {
			Logs.i("info", "FB_ShareActivity  ==> callbackManager ");
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Returns null when the file does not exist or decoding throws; BitmapFactory.decodeFile also
	 * returns null for data it cannot decode.
	 */
	private Bitmap getDiskBitmap(String pathString) {
		Bitmap bitmap = null;
		try {
			File file = new File(pathString);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(pathString);
			}
		} catch (Exception e) {
		}

		return bitmap;
	}

	private boolean hasPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && accessToken.getPermissions().contains("publish_actions");
	}

	public static void StartShareActivity(Context mContext, String... value) {
		Intent intent = new Intent(mContext, Brasaria_FB_ShareActivity.class);
		intent.putExtra("share", value);
		// FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity Context, such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
