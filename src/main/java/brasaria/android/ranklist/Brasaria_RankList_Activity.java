/*
 * Shows a dialog holding a web view that loads the given url with the shared request headers and
 * reports how the user left it. The close button dismisses the dialog and calls the callback's
 * GetSuccess with null; the back key or an SSL error dismisses it and calls GetFail with null.
 * Page loads drive the shared loading indicator, started when a page begins and stopped when it
 * finishes.
 */
package brasaria.android.ranklist;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

public class Brasaria_RankList_Activity extends Dialog{
	private Context mContext;
	/** 需要打开的网址 */
	private String mUrl;
	/** 为了获取结束webview的回调 */
	private Brasaria_RankList_PrivateCallBack mCallBack;

	private Brasaria_RankList_Activity(Context context,int theme){
		super(context,theme);
		mContext = context;
		}
	
	public Brasaria_RankList_Activity(Context context, int theme,String mUrl, Brasaria_RankList_PrivateCallBack mCallBack) {
		super(context, theme);
		this.mContext = context;
		this.mUrl = mUrl;
		this.mCallBack = mCallBack;
		// Touches outside are ignored so the dialog only closes through paths that call the
		// callback.
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_ranklist", "layout"));
		
		WebView webView = (WebView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_ranklist_webview", "id"));
		
		webView.setVisibility(View.VISIBLE);
        webView.requestFocus(View.FOCUS_DOWN);
        
        
		WebViewClient webViewClient = new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Cancelling refuses the page with the bad certificate; the dialog then closes and
                // the caller sees a failure.
                handler.cancel();
                Brasaria_Loading.stop_Loading();
				Brasaria_RankList_Activity.this.dismiss();
				mCallBack.GetFail(null);
            }
			
			
			@Override  
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		        Logs.i("info" , "shouldOverrideUrlLoading, url == " + url);  
		        // 如果想点击url链接在本webView中打开，则加一句如下语句  
		        view.loadUrl(url);  
		        // Loading the link here and returning true keeps navigation inside this web view
		        // instead of handing it to another app.
		        return true;  
		    }  
		  
		    @Override  
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {  
		    	Logs.i("info" , "onPageStarted, url == " + url); 
		        // Each page start shows the indicator again; onPageFinished or an SSL error stops
		        // it.
		        Brasaria_Loading.show_Loading(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_loading", "string")), false);
		        super.onPageStarted(view, url, favicon);  
		    }  
		  
		  
		    @Override  
		    public void onPageFinished(WebView view, String url) {  
		        Logs.i("info" , "onPageFinished, url == " + url);  
				Brasaria_Loading.stop_Loading();
		        super.onPageFinished(view, url);  
		    }  
		  
		    @Override  
		    public void onLoadResource(WebView view, String url) {  
		        Logs.i("info" , "onLoadResource, url == " + url);  
		        super.onLoadResource(view, url);  
		    }  
		};
		
        webView.setWebViewClient(webViewClient);
        webView.setWebViewClient(new WebViewClient() {
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            view.loadUrl(url);
	            return true;
	         }
	     });
        // Only the last client set stays active, so webViewClient handles every page event.
        webView.setWebViewClient(webViewClient);
        // The same headers from Brasaria_Statics are sent with the HTTP requests in
        // Brasaria_RankList_Util.
        webView.loadUrl(mUrl, Brasaria_Statics.getHeader());
        
		Button ranklist_btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_ranklist_btn", "id"));
		
		//Activity钮事件
		ranklist_btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Brasaria_RankList_Activity.this.dismiss();
				// The close button is the only path that reports success, always with a null
				// object.
				mCallBack.GetSuccess(null);
			}
		});
	}
	
	
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Back acts on key up only: it closes the dialog and reports failure, while search and
    	// menu are swallowed.
    	if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            	Logs.i("info", "evnet");
				Brasaria_RankList_Activity.this.dismiss();
				mCallBack.GetFail(null);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }
        // Consuming the down and repeat events of these keys keeps default back handling from
        // dismissing the dialog without a callback.
        if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
	
	
}
