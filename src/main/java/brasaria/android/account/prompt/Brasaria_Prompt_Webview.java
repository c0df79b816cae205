package brasaria.android.account.prompt;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

@SuppressLint("NewApi")
public class Brasaria_Prompt_Webview extends Dialog {

	/**
	 * The only show type defined here; the int default of showtype is also 0, so an unset showtype
	 * is treated as this type.
	 */
	public static final int Show_Type_PrivacyProtocol = 0;

	private WebView mWebView;
	private Context mContext;

	private int showtype;

	/**
	 * Origin of the URL passed to init; bridge messages are accepted only while the loaded page
	 * has this same origin.
	 */
	private String mBridgeOrigin;

	private brasaria_android_SdkJni mourpalm_android_SdkJni;

	public Brasaria_Prompt_Webview(Context context) {
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		mContext = context;
		mourpalm_android_SdkJni = new brasaria_android_SdkJni();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private static String getOrigin(String url) {
		if (url == null) {
			return null;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null) {
			return null;
		}
		return scheme.toLowerCase(Locale.ROOT) + "://"
				+ host.toLowerCase(Locale.ROOT) + ":" + uri.getPort();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void init(String url) {
		// Captured before loading, so later redirects or navigations are checked against the
		// starting page's origin.
		mBridgeOrigin = getOrigin(url);
		LinearLayout view = new LinearLayout(mContext);
		ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutparams);
		// background
		mWebView = new WebView(mContext);
		mWebView.setBackgroundResource(Brasaria_GetResId.GetId(mContext,
				"brasaria_service_transparent", "color"));
		// Colour 0 with alpha 0 makes the WebView see-through behind the page content.
		mWebView.setBackgroundColor(0);
		mWebView.getBackground().setAlpha(0);
		mWebView.setVisibility(View.VISIBLE);
		mWebView.requestFocus(View.FOCUS_DOWN);

		LinearLayout.LayoutParams webview_layParams = new LinearLayout.LayoutParams(
				-1, -1);

		// setMargins takes pixels, so the 20-pixel inset looks smaller on dense screens.
		webview_layParams.setMargins(20, 20, 20, 20);

		mWebView.setLayoutParams(webview_layParams);

		ViewGroup.LayoutParams view_layParams = new ViewGroup.LayoutParams(
				-1, -1);

		view.addView(mWebView, view_layParams);
		setContentView(view);

		WebViewClient mWebViewClient = new WebViewClient() {

			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				Logs.i("info", "onReceivedSslError, url == "
						+ error.toString());
				super.onReceivedSslError(view, handler, error);
				// Cancels the load, closes the dialog and stops the loading indicator, so the page
				// never shows after an SSL error.
				handler.cancel();
				closeDialog();
				Brasaria_Loading.stop_Loading();

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logs.i("info", "shouldOverrideUrlLoading, url == " + url);
				// A bridge URL is never navigated to; it is parsed and answered here, and true is
				// returned in every branch.
				if (url.startsWith("opbridge://sdk1/")) {
					String pageOrigin = getOrigin(view.getUrl());
					// A null page origin never matches, so bridge calls from pages without a
					// scheme or host are dropped.
					if (pageOrigin == null || !pageOrigin.equals(mBridgeOrigin)) {
						Logs.i("info", " opbridge ignored, page == " + view.getUrl());
						return true;
					}
					String data = "";
					// Without a '#', the array holds only the whole URL, and that whole URL is
					// then decoded as the payload.
					String arr_url[] = url.split("#");
					// 最后一段为URL编码后的Base64 JSON
					try {
						String decode_url = URLDecoder.decode(
								arr_url[arr_url.length - 1], "UTF-8");
						data = new String(Base64.decode(decode_url,
								Base64.DEFAULT));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Logs.i("info", " opbridge = " + data);

					String function = "";
					String jsondata = "";
					String callbackId = "";
					// getString throws on the first missing key, so that key and every key read
					// after it stay ""; e.g. with no handler key all three stay "" and no branch
					// below runs.
					try {
						JSONObject response_json = new JSONObject(data);
						function = response_json.getString("handler");
						jsondata = response_json.getString("data");
						callbackId = response_json.getString("callbackId");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Matching with endsWith accepts any prefix before the method name.
					if (function.endsWith("invokeSdkEncryptData")) {
						invokeSdkEncryptData(jsondata, callbackId);
					} else if (function.endsWith("invokeSdkDecodeData")) {
						invokeSdkDecodeData(jsondata, callbackId);
					}
				} else {
					// Other links reload in this WebView, but without the header map that init
					// sends on the first load.
					view.loadUrl(url);
				}
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logs.i("info", "onPageStarted, url == " + url);
				// Bridge URLs do not start the loading indicator.
				if (!url.startsWith("opbridge://sdk1/")) {
					Brasaria_Loading.show_Loading(
							mContext,
							mContext.getString(Brasaria_GetResId.GetId(mContext,
									"brasaria_tip_loading", "string")), false);
					super.onPageStarted(view, url, favicon);
				}

			}

			public void onPageFinished(WebView view, String url) {
				Logs.i("info", "onPageFinished, url == " + url);
				// A finished URL containing "event=close" closes the dialog and logs
				// privacypolicy_back; any other finished page logs privacypolicy_enter.
				if (url.indexOf("event=close") != -1) {
					closeDialog();

					if (showtype == Show_Type_PrivacyProtocol) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("eventKey", "privacypolicy_back");
						map.put("eventParams", "");
						Logs.i("info", "sdk-act logValue =" + map.toString());
						Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
								.Brasaria_SendGameInfoLog(
										"118",
										"sdk-act", map);

					}
				} else {
					if (showtype == Show_Type_PrivacyProtocol) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("eventKey", "privacypolicy_enter");
						map.put("eventParams", "");
						Logs.i("info", "sdk-act logValue =" + map.toString());
						Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
								.Brasaria_SendGameInfoLog(
										"118",
										"sdk-act", map);

					}

				}

				// Runs on both paths, so every finished page hides the indicator that
				// onPageStarted showed.
				Brasaria_Loading.stop_Loading();
				super.onPageFinished(view, url);
			}

			public void onLoadResource(WebView view, String url) {
				Logs.i("info", "onLoadResource, url == " + url);
				super.onLoadResource(view, url);
			}

			// 当访问的页面出现错误时(如断网,404等),会调用到此方法
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Logs.i("info", "onReceivedError, 404 404 description = "
						+ description + " failingUrl = " + failingUrl);
				// Load failures on real pages switch to the bundled error page; failures on bridge
				// URLs are ignored.
				if (!failingUrl.startsWith("opbridge://sdk1/")) {
					view.loadUrl("file:///android_asset/html/error.html");
				}
			}

		};

		mWebView.setWebViewClient(mWebViewClient);

		WebChromeClient mWebChromeClient = new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}
		};

		mWebView.setWebChromeClient(mWebChromeClient);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		mWebView.getSettings().setSupportZoom(false);

		mWebView.getSettings().setBuiltInZoomControls(false);

		mWebView.getSettings().setLoadsImagesAutomatically(true);

		// The bridge needs JavaScript, both for the page's opbridge navigation and for the
		// javascript: response URLs.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		Logs.i("info", "Brasaria_Authority_Webview url == " + url);

		// Only this first request carries the Brasaria_Statics headers.
		mWebView.loadUrl(url, Brasaria_Statics.getHeader());

	}

	public void show_webview(String url, int showtype) {
		// showtype is stored before init so the WebView callbacks see the right type; init must
		// run before show because it sets the content view.
		this.showtype = showtype;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		init(url);

		show();
	}

	public void closeDialog() {
		dismiss();
	}

	@Override
	protected void onStop() {
		System.gc();
		super.onStop();
		// Drops the WebView reference; a later show_webview builds a new one in init.
		mWebView = null;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Back, on release, closes the dialog and, for the privacy type, logs close_agree_privacy;
		// menu and search are swallowed.
		if (event.getAction() == KeyEvent.ACTION_UP) {

			// 返回键拦截
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				closeDialog();

				if (showtype == Show_Type_PrivacyProtocol) {

					{
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("eventKey", "close_agree_privacy");
						map.put("eventParams", "");
						Logs.i("info", "sdk-act logValue =" + map.toString());
						Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
								.Brasaria_SendGameInfoLog(
										"118",
										"sdk-act", map);

					}
				}

				return true;
				// 菜单键拦截
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {

				return true;
				// 搜索键拦截
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {

				return true;
			}
		}
		// Press and repeat events for these keys are consumed, so Dialog's default back handling
		// never runs.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

				return true;

			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Encrypts data through the JNI object with Brasaria_Statics.SecretKey and posts the result
	 * with the callbackId to the page's responseCallback. The returned string is always "", so the
	 * page gets the result only through that JavaScript call.
	 */
	public String invokeSdkEncryptData(String data, String callbackId) {
		Logs.i("info", " invokeSdkEncryptData " + " data = " + data
				+ " callbackId = " + callbackId);
		String jniData = "";
		data = mourpalm_android_SdkJni.EncryptToDESFromKey(data,
				Brasaria_Statics.SecretKey);
		JSONObject response_json = new JSONObject();
		try {
			response_json.put("data", data);
			response_json.put("callbackId", callbackId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logs.i("info", " invokeSdkEncryptData " + " response_json = "
				+ response_json.toString());
		// mWebView must be non-null here, so this only works while the dialog is between init and
		// onStop.
		mWebView.loadUrl("javascript:window.WebViewJavascriptBridgeSimple.responseCallback("
				+ response_json.toString() + ")");

		return jniData;

	}

	/**
	 * Decrypts through the JNI object and answers the page the same way as invokeSdkEncryptData.
	 * If the decrypt call throws, neither key is added, so the page receives {} with no
	 * callbackId.
	 */
	public String invokeSdkDecodeData(String data, String callbackId) {
		Logs.i("info", " invokeSdkDecodeData " + " data = " + data
				+ " callbackId = " + callbackId);
		String jniData = "";
		JSONObject response_json = new JSONObject();
		try {
			jniData = mourpalm_android_SdkJni.DecryptByDESFromKey(data);
			response_json.put("data", jniData);
			response_json.put("callbackId", callbackId);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		Logs.i("info", " invokeSdkDecodeData " + " response_json = "
				+ response_json.toString());
		// The JSON object is inserted as a JavaScript object literal, not as a quoted string.
		mWebView.loadUrl("javascript:window.WebViewJavascriptBridgeSimple.responseCallback("
				+ response_json.toString() + ")");

		return "";

	}

}
