/*
 * Loads one page of Facebook friends through the Graph API and hands the result, as a JSON string,
 * to Brasaria_Statics.mSpreadsCallBack along with the mode key passed to FB_GetFriendList. That
 * key picks the route: "FB_GetFriendList" sends the page through Brasaria_FB_IDConversion to
 * attach platform user ids, and any other key builds the reply at once. Every response passes
 * through DataRecombination, which keeps next and previous paging requests per mode so the paging
 * methods can walk pages; FB_GetFriendList must run first because they read its key. Every ending
 * stops the loading view and calls the spreads callback, with an empty payload when nothing was
 * loaded.
 */
package brasaria.android.channels.FB;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

public class Brasaria_FB_GetFriends {

	/**
	 * Paging requests for the game-friend mode, replaced from each response; null means there is
	 * no page in that direction.
	 */
	private GraphRequest nextRequest, previousRequest;
	/**
	 * Paging requests for every other mode, kept apart so that a response in one mode leaves the
	 * other mode's paging position untouched.
	 */
	private GraphRequest invitable_nextRequest, invitable_previousRequest;
	public final int fb_friend_type_game = 0;
	public final int fb_friend_type_invitable = 1;
	/**
	 * Chooses how Brasaria_FB_IDConversion is built: 0 keeps its default interface id, and any
	 * other value passes "0056".
	 */
	private int CurrentSdkFlage = 0;

	/**
	 * Drops all four paging requests, so later next or previous calls take the end-of-list path
	 * and report an empty payload.
	 */
	public void Destroyed() {

		if (nextRequest != null) {
			nextRequest = null;
		}
		if (previousRequest != null) {
			previousRequest = null;
		}
		if (invitable_nextRequest != null) {
			invitable_nextRequest = null;
		}
		if (invitable_previousRequest != null) {
			invitable_previousRequest = null;
		}

	}

	public void setSdkFlage(int flage) {
		CurrentSdkFlage = flage;
	}

	/**
	 * Starts a fresh first-page load. id is stored as the mode key, graphPath is the Graph API
	 * path requested with the current access token, and the asynchronous callback feeds
	 * DataRecombination.
	 */
	public void FB_GetFriendList(final String id, String graphPath) {

		// Set before the request is sent so that the callback and later paging calls see the new
		// mode.
		currentgraphPath = id;

		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,picture,gender,birthday,age_range");

		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, parameters, HttpMethod.GET,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {

						Logs.i("info", " FB_GetFriendList = " + response.toString());

						DataRecombination(response);
					}
				});

		request.executeAsync();

	}

	private String currentgraphPath;

	/**
	 * Dispatches to the forward pager of the current mode; currentgraphPath must already have been
	 * set by FB_GetFriendList.
	 */
	public void FB_GetFriendList_next() {

		if (currentgraphPath.equals("FB_GetFriendList")) {
			FB_GetFriendList_after();
		} else {
			FB_GetFriendList_invitable_after();
		}

	}

	public void FB_GetFriendList_previous() {

		if (currentgraphPath.equals("FB_GetFriendList")) {
			FB_GetFriendList_before();
		} else {
			FB_GetFriendList_invitable_before();
		}

	}

	/**
	 * With no stored next page, the end of the list is reported at once. Otherwise the stored
	 * request gets a callback into DataRecombination, which replaces both stored requests with
	 * those of the new page.
	 */
	public void FB_GetFriendList_after() {

		if (nextRequest == null) {
			Brasaria_Loading.stop_Loading();
			if (Brasaria_Statics.mSpreadsCallBack != null) {
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(currentgraphPath, "");
			}
			return;
		}
		nextRequest.setCallback(new GraphRequest.Callback() {
			public void onCompleted(GraphResponse response) {

				Logs.i("info", " FB_GetFriendList_next = " + response.toString());

				DataRecombination(response);
			}
		});

		GraphRequest.executeBatchAsync(new GraphRequestBatch(nextRequest));

	}

	/**
	 * Invitable counterpart of FB_GetFriendList_after, reading and refreshing only the invitable
	 * paging requests.
	 */
	public void FB_GetFriendList_invitable_after() {

		if (invitable_nextRequest == null) {
			Brasaria_Loading.stop_Loading();
			if (Brasaria_Statics.mSpreadsCallBack != null) {
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(currentgraphPath, "");
			}
			return;
		}
		invitable_nextRequest.setCallback(new GraphRequest.Callback() {
			public void onCompleted(GraphResponse response) {

				Logs.i("info", " FB_GetFriendList_next = " + response.toString());

				DataRecombination(response);
			}
		});

		GraphRequest.executeBatchAsync(new GraphRequestBatch(invitable_nextRequest));

	}

	/**
	 * Backward counterparts of the two after methods, following the stored previous request of
	 * each mode in the same way.
	 */
	public void FB_GetFriendList_before() {

		if (previousRequest == null) {
			Brasaria_Loading.stop_Loading();
			if (Brasaria_Statics.mSpreadsCallBack != null) {
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(currentgraphPath, "");
			}
			return;
		}
		previousRequest.setCallback(new GraphRequest.Callback() {
			public void onCompleted(GraphResponse response) {

				Logs.i("info", " FB_GetFriendList_previous = " + response.toString());

				DataRecombination(response);
			}
		});

		GraphRequest.executeBatchAsync(new GraphRequestBatch(previousRequest));

	}

	public void FB_GetFriendList_invitable_before() {

		if (invitable_previousRequest == null) {
			Brasaria_Loading.stop_Loading();
			if (Brasaria_Statics.mSpreadsCallBack != null) {
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(currentgraphPath, "");
			}
			return;
		}
		invitable_previousRequest.setCallback(new GraphRequest.Callback() {
			public void onCompleted(GraphResponse response) {

				Logs.i("info", " FB_GetFriendList_previous = " + response.toString());

				DataRecombination(response);
			}
		});

		GraphRequest.executeBatchAsync(new GraphRequestBatch(invitable_previousRequest));

	}

	/**
	 * Writes b to Filename under the SD card path, creating the directory and the file when they
	 * are missing; the stream overwrites any earlier content. Returns false when no path is
	 * available or any step throws, and true after the write.
	 */
	public static boolean SaveDataToSdCard(byte[] b, String Filename) {
		String rest = Brasaria_Statics.GetSDCardPath();
		if (rest == null) {
			return false;
		}
		try {

			File SDFile = new File(rest);
			File FileDataPath = new File(rest + "/" + Filename);
			if (!SDFile.exists()) {
				Logs.i("info", "create DataFilePath");
				SDFile.mkdirs();
			}
			if (!FileDataPath.exists()) {
				Logs.i("info", "create DataFilePath/" + Filename);
				FileDataPath.createNewFile();
			}
			try (FileOutputStream fout = new FileOutputStream(FileDataPath)) {
				fout.write(b);
			}
			return true;
		} catch (Exception e) {

			Logs.i("info", "SaveDataToSD is err,e == " + e);
			return false;
		}
	}

	private Brasaria_FB_IDConversion mBrasaria_FB_IDConversion;

	/**
	 * Central handler for first pages and paged results. A null response or a missing JSON body
	 * ends with an empty payload. Game-friend pages go to a new Brasaria_FB_IDConversion, whose
	 * callback finishes the reply; other modes answer directly with data, count and next/previous
	 * flags.
	 */
	private void DataRecombination(GraphResponse response) {

		if (response == null) {
			Brasaria_Loading.stop_Loading();
			if (Brasaria_Statics.mSpreadsCallBack != null) {
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(currentgraphPath, "");
			}
			return;
		}

		if (currentgraphPath.equals("FB_GetFriendList")) {
			// Paging requests are stored before the body is checked, so the flags in the reply
			// describe this response; null means no such page.
			nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
			previousRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.PREVIOUS);
		} else {
			invitable_nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
			invitable_previousRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.PREVIOUS);
		}

		JSONObject tempFriends = response.getJSONObject();
		JSONObject FBFriends = new JSONObject();

		if (tempFriends == null) {
			Brasaria_Loading.stop_Loading();
			if (Brasaria_Statics.mSpreadsCallBack != null) {
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(currentgraphPath, "");
			}
			return;
		}

		Logs.i("info", "DataRecombination  currentgraphPath == " + currentgraphPath);

		if (currentgraphPath.equals("FB_GetFriendList")) {
			// Loading stops here, before the id conversion runs, and mFBConversion_Net_callback
			// stops it again when the conversion ends.
			Brasaria_Loading.stop_Loading();
			if (CurrentSdkFlage == 0) {
				// A new converter is built for each page, because its batch counters start at zero
				// only in the constructor.
				mBrasaria_FB_IDConversion = new Brasaria_FB_IDConversion(mFBConversion_Net_callback);
			} else {

				mBrasaria_FB_IDConversion = new Brasaria_FB_IDConversion(mFBConversion_Net_callback, "0056");
			}

			mBrasaria_FB_IDConversion.start(tempFriends);
		} else {
			try {

				JSONArray friendarray = tempFriends.getJSONArray("data");
				FBFriends.put("data", friendarray);
				// If the data array is missing, getJSONArray throws before this line, and the
				// empty FBFriends object is still sent below.
				FBFriends.put("count", friendarray == null ? 0 : friendarray.length());

				// These flags tell the caller whether next or previous can load another page.
				FBFriends.put("next", invitable_nextRequest != null);
				FBFriends.put("previous", invitable_previousRequest != null);

			} catch (JSONException e) {
				e.printStackTrace();
				Logs.i("info", "DataRecombination  err,e == " + e);
			}

			Logs.i("info", "DataRecombination  FBFriends == " + FBFriends.toString());

			Brasaria_Loading.stop_Loading();
			if (Brasaria_Statics.mSpreadsCallBack != null) {
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(currentgraphPath, FBFriends.toString());
			}
		}
	}

	/**
	 * Finishes a game-friend page once the conversion ends. On failure userinfo may be null;
	 * org.json then drops the data key, and count is 0. The next and previous flags come from the
	 * game-friend paging requests.
	 */
	private Brasaria_FB_IDConversion.FBConversion_Net_callback mFBConversion_Net_callback = new Brasaria_FB_IDConversion.FBConversion_Net_callback() {
		@Override
		public void ConversioSuccess(boolean IsSucces, JSONArray userinfo) {

			JSONObject FBFriends = new JSONObject();

			try {
				FBFriends.put("data", userinfo);
				FBFriends.put("count", userinfo == null ? 0 : userinfo.length());

				FBFriends.put("next", nextRequest != null);
				FBFriends.put("previous", previousRequest != null);

			} catch (JSONException e) {
				e.printStackTrace();
				Logs.i("info", "DataRecombination  err,e == " + e);
			}

			Logs.i("info", "mFBConversion_Net_callback  FBFriends == " + FBFriends.toString());
			Brasaria_Loading.stop_Loading();
			if (Brasaria_Statics.mSpreadsCallBack != null) {
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(currentgraphPath, FBFriends.toString());
			}
		}
	};

}
