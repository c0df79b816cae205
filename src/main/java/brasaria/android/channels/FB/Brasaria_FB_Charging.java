package brasaria.android.channels.FB;

import android.content.Intent;

import java.util.Arrays;

import org.json.JSONObject;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import brasaria.android.channels.TW.Brasaria_Account_TW_Account;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

/**
 * The Facebook side of the FB_Play channel: Facebook login (then the user's "me"), logout, the
 * friend lists and sharing. Commands (Channel_Spreads): "FB_GetFriendList" [, "1" for the other
 * id conversion], "FB_GetInvitableFriendList", "FB_GetFriendList_next", "FB_GetFriendList_previous",
 * "PhotoShare" with image paths, "share" with the link at [3].
 */
public class Brasaria_FB_Charging {
	private static final String Log_Tag = "FB_Charging ==>";
	public static final String REQUEST_FIELDS = "id,name,email,picture";

	public interface BrasariaFBOnCompleteListener {
		void onCompleted(JSONObject me, GraphResponse response);

		void onCancel();

		void onError(FacebookException error);
	}

	/** The Facebook session. */
	public class Facebook_SDK {
		public void Logout() {
			LoginManager.getInstance().logOut();
		}
	}

	public Facebook_SDK mFacebook_SDK;
	private CallbackManager mCallbackManager;
	private BrasariaFBOnCompleteListener mLoginListener;
	private Brasaria_FB_GetFriends mGetFriends;

	public void Init() {
		mFacebook_SDK = new Facebook_SDK();
		mGetFriends = new Brasaria_FB_GetFriends();
		mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				GraphRequest.newMeRequest(result.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject me, GraphResponse response) {
						if (mLoginListener != null)
							mLoginListener.onCompleted(me, response);
					}
				}).executeAsync();
			}

			@Override
			public void onCancel() {
				if (mLoginListener != null)
					mLoginListener.onCancel();
			}

			@Override
			public void onError(FacebookException error) {
				if (mLoginListener != null)
					mLoginListener.onError(error);
			}
		});
	}

	/** Signs in with Facebook; a session that is still open is used as it is. */
	public void FBlogin_SDK(BrasariaFBOnCompleteListener listener) {
		mLoginListener = listener;
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token != null) {
			listener.onCompleted(null, null);
			return;
		}
		LoginManager.getInstance().logInWithReadPermissions(Brasaria_Entry_Model.mActivity,
				Arrays.asList("public_profile", "email", "user_friends"));
	}

	/** Ends the Facebook session and the SDK's login; the game is told Brasaria_LogoutSuccess. */
	public void logout() {
		mFacebook_SDK.Logout();
		Brasaria_Account_TW_Account.logout();
	}

	/** Ends the SDK's login only, the Facebook session stays. */
	public void brasaria_logout() {
		Brasaria_Account_TW_Account.logout();
	}

	public String Channel_Spreads(String... data) {
		Logs.i("info", Log_Tag + "Channel_Spreads " + data[0]);
		if (data[0].equals("FB_GetFriendList")) {
			mGetFriends.setSdkFlage(data.length > 1 && "1".equals(data[1]) ? 1 : 0);
			mGetFriends.FB_GetFriendList(data[0], "me/friends");
		} else if (data[0].equals("FB_GetInvitableFriendList")) {
			mGetFriends.FB_GetFriendList(data[0], "me/invitable_friends");
		} else if (data[0].equals("FB_GetFriendList_next")) {
			mGetFriends.FB_GetFriendList_next();
		} else if (data[0].equals("FB_GetFriendList_previous")) {
			mGetFriends.FB_GetFriendList_previous();
		} else if (data[0].equals("PhotoShare") || data[0].equals("share")) {
			Brasaria_FB_ShareActivity.StartShareActivity(Brasaria_Entry_Model.mActivity, data);
		}
		return "";
	}

	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		if (mCallbackManager != null)
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/** Sharetype 1 shares the picture at picpath, any other type the link shareurl. */
	public void GoSnsShare(int Sharetype, String shareurl, String picpath, String texts, String cancelurl) {
		if (Sharetype == 1)
			Channel_Spreads("PhotoShare", picpath);
		else
			Channel_Spreads("share", texts, cancelurl, shareurl);
	}

	public void onStart() {
	}

	public void Destroyed() {
		if (mGetFriends != null)
			mGetFriends.Destroyed();
	}
}
