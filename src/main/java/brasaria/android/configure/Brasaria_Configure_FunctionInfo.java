/*
 * Plain holder for the function_show strings of five configure sections, filled by
 * Brasaria_Configure.getFunctionInfoData; each stays "" when its section or key is missing from
 * function.json.
 */
package brasaria.android.configure;

public class Brasaria_Configure_FunctionInfo {
	/**
	 * Values are stored exactly as read from the file; callers decide what each string means.
	 */
	private String mFacebookShow = "";
	private String mTwitterShow = "";
	private String mVKShow = "";
	private String mGoogleShow = "";
	private String mSdkPrivacyDenyBtnShow = "";

	public String getFacebookShow() {
		return mFacebookShow;
	}

	public void setFacebookShow(String facebookShow) {
		this.mFacebookShow = facebookShow;
	}
	public String getVKShow() {
		return mVKShow;
	}
	public void setVKShow(String vKShow) {
		this.mVKShow = vKShow;
	}
	public String getTwitterShow() {
		return mTwitterShow;
	}

	public void setTwitterShow(String twitterShow) {
		this.mTwitterShow = twitterShow;
	}
	public String getGoogleShow() {
		return mGoogleShow;
	}

	public void setGoogleShow(String googleShow) {
		this.mGoogleShow = googleShow;
	}

	public String getSdkPrivacyDenyBtnShow() {
		return mSdkPrivacyDenyBtnShow;
	}

	public void setSdkPrivacyDenyBtnShow(String sdkPrivacyDenyBtnShow) {
		this.mSdkPrivacyDenyBtnShow = sdkPrivacyDenyBtnShow;
	}

}
