/*
 * Connects Google Play Billing to the SDK's payment flow. Pay(JSONObject, ...) or
 * Analysis_ChargrInfo store the product id and type. Pay() checks the connection, then looks up
 * product details and launches the billing flow. onPurchasesUpdated passes the matching purchase
 * to handlePurchase. handlePurchase checks the RSA signature against the manifest key, then either
 * sends the purchase to the billing server (server_check, GetData, Result, which consume or
 * acknowledge it) or passes a code-redemption purchase to its verifier. QueryPurchase and onResume
 * re-query owned purchases to recover undelivered ones and to sort orderless ones into gift-card,
 * points and eap lists. Outcomes reach the game through Brasaria_Statics payment calls,
 * mSpreadsCallBack messages and mHandler codes. Init must run first, since it creates the lists
 * and the client that the later calls use.
 */
package brasaria.android.channels.Google;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.pay.gw.Brasaria_GW_ShowDialog;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateMD5;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Google_Charging {
	
	/**
	 * Name of the application meta-data entry that ReadMetaData reads the Base64 public key from.
	 * If the entry is absent the key stays null, and Security.verifyPurchase then rejects every
	 * purchase as missing data.
	 */
	private final static String App_KEY = "EncodedPublicKey";

	/**
	 * Path appended to the billing base URL when checking a one-time purchase that carries an SDK
	 * order id. GetData chooses the same path again when it retries against the second base URL.
	 */
	private final static String App_Url = "/palmBilling/googlePlayPay/query.do?";
	/**
	 * Path used for one-time purchases whose SDK order id (ssid) is empty, such as code
	 * redemptions routed to the server.
	 */
	private final static String App_NoOrder_Url = "/palmBilling/googlePlayPay/receiver.do?";
	
	/**
	 * Path used for every subscription check (skuType 1), whether or not an SDK order id is
	 * present.
	 */
	private final static String SubApp_Url = "/palmBilling/googleSubPay/query.do?";
	
	
    /**
     * Created by InitGoogle and connected by ConnectionGoogle or ResumeConnectionGoogle. Destroyed
     * sets it to null, but only when the client was ready at that moment.
     */
    private BillingClient billingClient;
	/**
	 * Google product id of the payment in progress, set from google_product_id. onPurchasesUpdated
	 * handles only purchases whose first product equals it.
	 */
	private String SKU;
	/**
	 * Base64 public key from the manifest. Every signature check in handlePurchase uses it.
	 */
	private String base64EncodedPublicKey;
	
	/**
	 * Set true only when a connection setup reports OK, and false on any failed setup, disconnect
	 * or exception. Pay refuses to start while it is false.
	 */
	private boolean isConnected;
	/**
	 * True from Pay until onPurchasesUpdated or a lookup or launch failure clears it. While it is
	 * true, connection failures are logged as PayGoogleFail and onResume skips its owned-purchase
	 * query.
	 */
	private boolean isPaying;
	/**
	 * Set by every onResume. When the next ConnectionGoogle setup succeeds with no payment
	 * running, the flag is cleared and QueryPurchase(true) runs once.
	 */
	private boolean isResumePay;
	
	/**
	 * Full server-check URL built by server_check from the billing base URL, skuType and ssid,
	 * then read by GetData on the worker thread.
	 */
	private String SYNOK_URL;
	
	/**
	 * 0 selects one-time ("inapp") products and 1 selects subscriptions ("subs"). It becomes 1
	 * only when the charge data's productType is "10005".
	 */
	private int mSkuType;
	
	/**
	 * Owned pre-registration purchases found by checkGooglePreRegistrationCode.
	 * consumeGooglePreRegistrationCode picks from this list, and handlePurchase removes the entry
	 * it redeems.
	 */
	private ArrayList<Purchase> packageCodeList;
	/**
	 * Pre-registration product id saved by consumeGooglePreRegistrationCode. handlePurchase
	 * compares each orderless product with it to choose the pre-registration route.
	 */
	private String mPreRegistrationId;
	/**
	 * mRoleId, mRoleName, mGameServerId and mExtendParams are shared by all four redemption
	 * routes. Pre-registration takes them from the Channel_Spreads arguments. The promotion,
	 * points and eap verifiers overwrite them from mGameInfo and their own extend params just
	 * before sending.
	 */
	private String mRoleId;
	private String mRoleName;
	private String mGameServerId;
	private String mExtendParams;
	private String mDeliverUrl;
	/**
	 * JSON of the last looked-up product (productId, price, priceAmountMicros, title, type,
	 * priceCurrencyCode, description). It is cleared before each details query and again by
	 * server_check once price and currency are copied into the request, so one lookup feeds one
	 * server check.
	 */
	private String mSkuDetails;
	
	/**
	 * Owned purchases whose Google order id is empty, collected by the purchase queries and kept
	 * apart from delivery.
	 */
	private ArrayList<Purchase> promotionCodeList;
	/**
	 * Product id of the first gift-card purchase, set by checkGooglePromotionCode. handlePurchase
	 * sends a purchase with no ssid and this product to verifyGooglePromotionCode.
	 */
	private String mGooglePromotionId;
	private String mPromotionDeliverUrl;
	
	/**
	 * Owned gift-card purchases found by the last query. The query callbacks clear and refill this
	 * list.
	 */
	private ArrayList<Purchase> giftCardCodeList;
	/**
	 * Product ids the server lists with productType "10006". They decide which orderless purchases
	 * count as gift cards.
	 */
	private ArrayList<String> giftCardPropId;
	private String mGiftCardExtendParams;
	
	/**
	 * Points purchases and their product ids (server productType "10007"). They follow the same
	 * clear-and-refill rules as the gift-card lists.
	 */
	private ArrayList<Purchase> pointsCodeList;
	private ArrayList<String> pointsPropId;
	private String mGooglePointsId;
	private String mPointsCodeDeliverUrl;
	private String mPointsExtendParams;
	
	/**
	 * Eap purchases and their product ids (server productType "10008"). They follow the same
	 * clear-and-refill rules as the gift-card lists.
	 */
	private ArrayList<Purchase> eapCodeList;
	private ArrayList<String> eapPropId;
	private String mGoogleEapId;
	private String mEapCodeDeliverUrl;
	private String mEapExtendParams;
	
	/**
	 * Collects one JSON object per product for the SkuDetails and SubsSkuDetails requests. It is
	 * replaced at the start of each getNewSkuDetails or getOldSkuDetails call.
	 */
	private JSONArray sku_list;
	
	/**
	 * Delivers catalog lookups to the game on the thread that created this object. arg1 0 reports
	 * under SkuDetails and arg1 1 under SubsSkuDetails. arg2 0 passes the JSON array string from
	 * obj; any other value passes an empty string, so the game sees failure as "".
	 */
	@SuppressLint("HandlerLeak")
	Handler iapHandler = new Handler() { 
        public void handleMessage(Message msg) {
        	if(msg.arg1 == 0){
        		if(msg.arg2 == 0){
            		Logs.i("msg", "Brasaria_Google_Charging iapHandler == "+"获取成功 ");
                	if(Brasaria_Statics.mSpreadsCallBack != null){
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("SkuDetails", (String)msg.obj);
					}
            	}else{
            		Logs.i("msg", "Brasaria_Google_Charging iapHandler == "+"获取失败 ");
            		if(Brasaria_Statics.mSpreadsCallBack != null){
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("SkuDetails", "");
					}
            	}
        	}else{
        		if(msg.arg2 == 0){
            		Logs.i("msg", "Brasaria_Google_Charging iapHandler == "+"获取成功 ");
                	if(Brasaria_Statics.mSpreadsCallBack != null){
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("SubsSkuDetails", (String)msg.obj);
					}
            	}else{
            		Logs.i("msg", "Brasaria_Google_Charging iapHandler == "+"获取失败 ");
            		if(Brasaria_Statics.mSpreadsCallBack != null){
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("SubsSkuDetails", "");
					}
            	}
        	}
        } 
	};
	
	
	/**
	 * Must run before any payment call. It resets the flags, creates the purchase lists (the query
	 * callbacks call clear() on them directly), reads the public key, builds the client and starts
	 * connecting. The connection result arrives asynchronously, so a Pay made right after Init can
	 * still find isConnected false.
	 */
	public void Init(){
		Logs.i("msg", "Brasaria_Google_Charging, Init start...");
		isConnected = false;
		isPaying = false;
		isResumePay = false;
		
		packageCodeList = new ArrayList<Purchase>();
		mPreRegistrationId = "";
		mSkuDetails = "";
		
		promotionCodeList = new ArrayList<Purchase>();
		mGooglePromotionId = "";
		
		giftCardCodeList = new ArrayList<Purchase>();
		giftCardPropId = new ArrayList<String>();
		
		pointsCodeList = new ArrayList<Purchase>();
		pointsPropId = new ArrayList<String>();
		
		eapCodeList = new ArrayList<Purchase>();
		eapPropId = new ArrayList<String>();
		
		// Order matters: the key must be read and the client built before ConnectionGoogle calls
		// startConnection on it.
		ReadMetaData();
		InitGoogle();
		ConnectionGoogle();
	}

	
	@SuppressLint("SimpleDateFormat")
	private void testPurchaseQuery(){
	}
	
	
	/**
	 * Reads the key from the application's manifest meta-data. If the package lookup throws, only
	 * the error is logged and the key stays null.
	 */
	private void ReadMetaData(){
		try {
			base64EncodedPublicKey = Brasaria_Entry_Model.mActivity.getPackageManager().getApplicationInfo(
					Brasaria_Entry_Model.mActivity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(App_KEY);
		} catch (PackageManager.NameNotFoundException e) {
			Logs.e("msg", "Brasaria_Google_Charging, ReadMetaData get base64EncodedPublicKey is error, e == "+e);
		}
		Logs.i("msg", "Brasaria_Google_Charging, ReadMetaData base64EncodedPublicKey == "+base64EncodedPublicKey);
	}
	
	
	/**
	 * Builds the client with pending purchases enabled and registers one listener for every
	 * purchase result, including the results of launchBillingFlow. If building throws,
	 * billingClient stays null.
	 */
	private void InitGoogle() {
		try {
			billingClient = BillingClient.newBuilder(Brasaria_Entry_Model.mActivity).enablePendingPurchases()
                                                                                                                                             .setListener(new PurchasesUpdatedListener() {
                                                                                                                                            @Override
                                                                                                                                            public void onPurchasesUpdated(BillingResult
                                                                                                                                     billingResult, List<Purchase> purchases) {
                                                                                                                                            	// Cleared first so every outcome below ends the
                                                                                                                                            	// in-progress payment, error branches included.
                                                                                                                                            	isPaying = false;
                                                                                                                                            	if(billingResult == null){
                                                                                                                                            		Logs.i("msg", "Brasaria_Google_Charging, onPurchasesUpdated other error billingResult is null");
                                                                                                                                            		String orderId = "";
                                                                                                                    							if(Brasaria_Entry_Model.getInstance().mChargeInfo != null){
                                                                                                                    								orderId = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
                                                                                                                    							}
                                                                                                                        			sendSdkPayLogs("onPurchasesUpdated billingResult null", orderId, "", "");
                                                                                										Brasaria_Statics.PaymentFail(-4);
                                                                                                                                            	}else{
                                                                                                                                            		int ResponseCode = billingResult.getResponseCode();
                                                                                                                                    				Logs.i("msg", "Brasaria_Google_Charging, onPurchasesUpdated code ="+ResponseCode);
                                                                                                                                    				if(ResponseCode == BillingClient.BillingResponseCode.OK && purchases != null){
                                                                                                                                    					Logs.i("msg", "Brasaria_Google_Charging, onPurchasesUpdated BillingResponseCode.OK...");
                                                                                                                                    					for (Purchase purchase : purchases) {
                                                                                                                                    					if (purchase.getProducts().get(0).equals(SKU)) {
                                                                                                                                    						String ssid = getOrderIdFromPurchase(purchase);
                                                                                                                                    						Logs.i("msg", "Brasaria_Google_Charging, onPurchasesUpdated ssid ="+ssid);
                                                                                                                            							handlePurchase(ssid, purchase, mSkuType, "1");
                                                                                                                                        		}
                                                                                                                                            }
                                                                                                                                    		}else if (ResponseCode == BillingClient
                                                                                                                                                    .BillingResponseCode.USER_CANCELED) {
                                                                                                                                                    // Cancellation is logged under its own
                                                                                                                                                    // PayGoogleCancel event and reported with fail code
                                                                                                                                                    // 103, which keeps it apart from the generic -4.
                                                                                                                                                    Logs.i("msg", "Brasaria_Google_Charging, onPurchasesUpdated BillingResponseCode.USER_CANCELED...");
                                                                                                                                                    String orderId = "";
                                                                                                                    							if(Brasaria_Entry_Model.getInstance().mChargeInfo != null){
                                                                                                                    								orderId = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
                                                                                                                    							}
                                                                                                                        			sendSdkPayLogs("onPurchasesUpdated user canceled", orderId, "", "PayGoogleCancel");
                                                                                                            						Brasaria_Statics.PaymentFail(103);
                                                                                                                            } else {
                                                                                                                            	Logs.i("msg", "Brasaria_Google_Charging, onPurchasesUpdated other error codes...BillingResponseCode == "+billingResult.getResponseCode());
                                                                                                                            	String orderId = "";
                                                                                                                            	if(Brasaria_Entry_Model.getInstance().mChargeInfo != null){
                                                                                                                        			orderId = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
                                                                                                                        		}
                                                                                                                            	// An item that is owned and not yet consumed blocks
                                                                                                                            	// a new purchase. The game gets -4 through mHandler
                                                                                                                            	// 10002, and QueryPurchase(false) runs the owned
                                                                                                                            	// purchases through delivery so the old one can be
                                                                                                                            	// checked with the server and consumed.
                                                                                                                            	if(ResponseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                                                                                                                                	mHandler.sendEmptyMessage(10002);
                                                                                                                            			QueryPurchase(false);
                            											sendSdkPayLogs("onPurchasesUpdated item already owned", orderId, "", "");
                                                                                                                            	}else{
                                                                                                                            		// Any other code logs the billing debug message and
                                                                                                                            		// fails with -4.
                                                                                                                            		sendSdkPayLogs("onPurchasesUpdated other error ="+ResponseCode, orderId, billingResult.getDebugMessage(), "");
                                                                                                    							Brasaria_Statics.PaymentFail(-4);
                                                                                                                            	}
                                                                                                                            }}
                                                                                                            }}).build();
		} catch (Exception e) {
			Logs.e("msg", "Brasaria_Google_Charging, InitGoogle is error, e == "+e);
		}
	}

	/**
	 * Starts the connection used by Init and by Pay when the client is not ready. Setup failures
	 * are logged to the server only while a payment is running. A successful setup after onResume
	 * (isResumePay) triggers one QueryPurchase(true).
	 */
	private void ConnectionGoogle(){
		try {
			billingClient.startConnection(new BillingClientStateListener() {
				    @Override
				    public void onBillingSetupFinished(BillingResult billingResult) {
				    	// A null result counts as a failed setup.
				    	if(billingResult == null){
				    		isConnected = false;
                    		String orderId = "";
	                		if(Brasaria_Entry_Model.getInstance().mChargeInfo != null){
	                			orderId = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
	                		}
				    		if(isPaying){
				    			sendSdkPayLogs("onBillingSetupFinished billingResult null", orderId, "", "PayGoogleFail");
				    		}
				    	}else{
				    		if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
				    				Logs.i("msg", "Brasaria_Google_Charging, startConnection onBillingSetupFinished, BillingResponseCode.OK...");
					    			isConnected = true;
					    			// The resume query is skipped while a payment is running.
					    			// isResumePay stays set, so a later successful setup can still
					    			// run it.
					    			if(!isPaying){
					    				if(isResumePay){
					    					isResumePay = false;
					    					QueryPurchase(true);
					    				}
					    			}
				    			
				    		}else{
				    			Logs.i("msg", "Brasaria_Google_Charging, startConnection onBillingSetupFinished, other error code="+billingResult.getResponseCode());
				    			isConnected = false;
                        		String orderId = "";
        		                if(Brasaria_Entry_Model.getInstance().mChargeInfo != null){
        		                	orderId = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
        		                }
        		                if(isPaying){
        		                	sendSdkPayLogs("onBillingSetupFinished other error="+billingResult.getResponseCode(), orderId, billingResult.getDebugMessage(), "PayGoogleFail");
        		                }
				    		}
				    	}
				    }
				    // Only marks the client disconnected. Reconnecting waits for the next Pay or
				    // onResume.
				    @Override
				    public void onBillingServiceDisconnected() {
				    	Logs.i("msg", "Brasaria_Google_Charging, startConnection onBillingServiceDisconnected...");
				    	isConnected = false;
				    	if(isPaying){
				    			String orderId = "";
            					if(Brasaria_Entry_Model.getInstance().mChargeInfo != null){
            						orderId = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
                    			}

    		                	sendSdkPayLogs("onBillingServiceDisconnected fail", orderId, "", "PayGoogleFail");
				    	}
				    }
				});
		} catch (Exception e) {
			Logs.e("msg", "Brasaria_Google_Charging, ConnectionGoogle is error, e == "+e);
			isConnected = false;
		}
	}
	
	/**
	 * Reconnect variant used by onResume. It only updates isConnected and never queries or logs to
	 * the server, so the resume query runs on a later onResume once the client is ready.
	 */
	private void ResumeConnectionGoogle(){
		try {
			billingClient.startConnection(new BillingClientStateListener() {
				    @Override
				    public void onBillingSetupFinished(BillingResult billingResult) {
				    	if(billingResult == null){
				    		isConnected = false;
				    	}else{
				    		if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

				    			Logs.i("msg", "Brasaria_Google_Charging, ResumeConnectionGoogle onBillingSetupFinished, BillingResponseCode.OK...");
					    			isConnected = true;
				    			
				    		}else{
				    			Logs.i("msg", "Brasaria_Google_Charging, ResumeConnectionGoogle onBillingSetupFinished, other error code="+billingResult.getResponseCode());
				    			isConnected = false;
				    		
				    		}
				    	}
				    }
				    @Override
				    public void onBillingServiceDisconnected() {
				    	Logs.i("msg", "Brasaria_Google_Charging, ResumeConnectionGoogle onBillingServiceDisconnected...");
				    	isConnected = false;
				    }
				});
		} catch (Exception e) {
			Logs.e("msg", "Brasaria_Google_Charging, ResumeConnectionGoogle is error, e == "+e);
			isConnected = false;
		}
	}
	
	/**
	 * Starts a purchase for the SKU and mSkuType already stored. It always returns true; the
	 * outcome reaches the game later through PaymentSuccess, PaymentFail or PaymentOrderSuccess.
	 * Fail codes here are 100 when there is no charge info, and -4 when the client is not ready or
	 * the lookup throws.
	 */
	public boolean Pay(){
		isPaying = true;
		Logs.i("msg", "Brasaria_Google_Charging Pay start...");
		
		// The start event is sent before any check, so every attempt is logged as PayGoogleStart
		// even when it fails at once.
		String startOrderId = "";
		if(Brasaria_Entry_Model.getInstance().mChargeInfo != null){
			startOrderId = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
		}
		 sendSdkPayLogs("googlePurchase launchBillingFlow", startOrderId, "", "PayGoogleStart");
		 
		if(Brasaria_Entry_Model.getInstance().mChargeInfo == null){
			Logs.i("msg", "Brasaria_Google_Charging, SKU is error...");
			Brasaria_Statics.PaymentFail(100);
		}else{
				// An unconnected or unready client starts a reconnect and fails with -4
				// immediately. The player has to start the payment again once the connection is
				// up.
				if(!isConnected | (billingClient != null && !billingClient.isReady())){
					Logs.i("msg", "Brasaria_Google_Charging, billingClient is not ready...");
					ConnectionGoogle();
					Brasaria_Statics.PaymentFail(-4);
				}else{
					try {
					querySkuDetailsAndPay(mSkuType);
					} catch (Exception e) {
						isPaying = false;
						Logs.e("msg", "Brasaria_Google_Charging, querySkuDetailsAndPay is error, e == "+e);
						Brasaria_Statics.PaymentFail(-4);
					}
				}
				
			}  
		return true;
	}

	/**
	 * Both branches end either in launchBillingFlow, through googleNewPurchase or googlePurchase,
	 * or in PaymentFail(-4).
	 */
	private void querySkuDetailsAndPay(int skuType){
		// "fff" is the product-details feature; without it the older SKU-details API is used
		BillingResult billingResult = billingClient.isFeatureSupported("fff");
		if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			newQuerySkuDetailsAndPay(skuType);
		}else{
			oldQuerySkuDetailsAndPay(skuType);
		}
	}
	
	/**
	 * Queries details for SKU alone, as "subs" when skuType is 1 and "inapp" otherwise. On the
	 * matching product it stores the price data in mSkuDetails for the later server check,
	 * launches the purchase and returns.
	 */
	private void newQuerySkuDetailsAndPay(int skuType){
		Logs.i("msg", "newQuerySkuDetailsAndPay skuType =" + skuType + ", sku =" + SKU);
		
		String skutype = "inapp";
		if (skuType == 1) {
			skutype = "subs";
		}
		
		ImmutableList<QueryProductDetailsParams.Product> productList =
				ImmutableList.of(
						QueryProductDetailsParams.Product.newBuilder()
								.setProductId(SKU)
								.setProductType(skutype)
								.build());
		QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
		// Cleared so an earlier product's price cannot reach server_check if this lookup fails.
		mSkuDetails = "";
		billingClient.queryProductDetailsAsync(
				params,
				new ProductDetailsResponseListener() {
					@Override
					public void onProductDetailsResponse(BillingResult billingResult,
																		 List<ProductDetails> productDetailsList) {

						if (billingResult == null) {
							sendSdkPayLogs("onProductDetailsResponse billingResult null", "", "", "");
							Brasaria_Statics.PaymentFail(-4);
						} else {
							Logs.i("msg", "newQuerySkuDetailsAndPay onProductDetailsResponse, ResponseCode == " + billingResult.getResponseCode());
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null && productDetailsList.size() > 0) {


								for (ProductDetails productDetails : productDetailsList) {
									try {
										Logs.i("msg", "queryProductDetailsAsync onProductDetailsResponse, productDetailsList sku");
										String sku = productDetails.getProductId();
										if (SKU.equals(sku)) {
											String price = "";
											String PriceCurrencyCode = "";
											String Description = "";
											long priceAmountMicros = 0;
											String Title = "";
											String Type = "";
											Type = productDetails.getProductType();
											// One-time products read the one-time offer, and
											// subscriptions read the first pricing phase of the
											// first offer. priceAmountMicros is the price times
											// one million, so 0.99 in the local currency is
											// 990000.
											if (Type.equals("inapp")) {
												price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
												PriceCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
												priceAmountMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
											} else {
												price = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
												PriceCurrencyCode = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
												priceAmountMicros = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
											}
											Description = productDetails.getDescription();
											Title = productDetails.getTitle();
											Logs.i("msg", "getProductDetails, sku == " + sku + ", price == " + price + ", PriceCurrencyCode == " + PriceCurrencyCode + ""
													+ ", Description == " + Description + ", priceAmountMicros == " + priceAmountMicros + ", Title == " + Title + ", Type == " + Type);

											// The same seven keys are used by every details
											// builder in this class, so server_check and the game
											// always read one shape.
											JSONObject suk_tem = new JSONObject();
											suk_tem.put("productId", sku);
											suk_tem.put("price", price);
											suk_tem.put("priceAmountMicros", priceAmountMicros);
											suk_tem.put("title", Title);
											suk_tem.put("type", Type);
											suk_tem.put("priceCurrencyCode", PriceCurrencyCode);
											suk_tem.put("description", Description);

											// Qualified with the outer class because this code
											// runs inside the listener.
											Brasaria_Google_Charging.this.mSkuDetails = suk_tem.toString();
											googleNewPurchase(productDetails);
											return;

										}
									} catch (Exception e) {
										// An exception for one product fails the payment with -4,
										// but the loop still moves on to the next product.
										isPaying = false;
										Log.i("msg", "Brasaria_Google_Charging, queryProductDetailsAsync e=" + e);
										Brasaria_Statics.PaymentFail(-4);
									}

								}
							} else {
								isPaying = false;
								Logs.i("msg", "Brasaria_Google_Charging, queryProductDetailsAsync onProductDetailsResponse other error code...");
								sendSdkPayLogs("onProductDetailsResponse error code =" + billingResult.getResponseCode(), "", billingResult.getDebugMessage(), "");
								Brasaria_Statics.PaymentFail(-4);
							}
						}
					}
				}
		);
	}

	/**
	 * Same flow through the older SkuDetails API. price is the formatted string, and micros come
	 * from getPriceAmountMicros, under the same JSON keys.
	 */
	private void oldQuerySkuDetailsAndPay(int skuType){
		List<String> skuList = new ArrayList<> ();
		skuList.add(SKU);
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		
		String skutype = "inapp";
		if(skuType == 1){
			skutype = "subs";
		}
		params.setSkusList(skuList).setType(skutype);
		mSkuDetails = "";
		billingClient.querySkuDetailsAsync(params.build(),
		    new SkuDetailsResponseListener() {
		        @Override
				public void onSkuDetailsResponse(BillingResult billingResult,
		        		List<SkuDetails> skuDetailsList) {
		        	if(billingResult == null){
		        		sendSdkPayLogs("onSkuDetailsResponse billingResult null", "", "", "");
		    			Brasaria_Statics.PaymentFail(-4);
		        	}else{
		        		Logs.i("msg", "querySkuDetailsAsync onSkuDetailsResponse, ResponseCode == "+billingResult.getResponseCode());
		            	if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)&& skuDetailsList !=null && skuDetailsList.size()>0) {
		            		
		            		for(SkuDetails skuDetails :skuDetailsList){			            
		            			try {
		            				Logs.i("msg", "querySkuDetailsAsync onSkuDetailsResponse, skuDetailsList sku");
			            			String sku = skuDetails.getSku();
			            			if(SKU.equals(sku)){
			            				String price = skuDetails.getPrice();
			            				String PriceCurrencyCode = skuDetails.getPriceCurrencyCode();
			            				
			            				String Description = skuDetails.getDescription();
			            				String OriginalPrice = skuDetails.getOriginalPrice();
			            				String Title = skuDetails.getTitle();
			            				String Type = skuDetails.getType();
			            				
			            				Logs.i("msg", "getSkuDetails, sku == "+sku+", price == "+price+", PriceCurrencyCode == "+PriceCurrencyCode+""
			            						+ ", Description == "+Description+", OriginalPrice == "+OriginalPrice+", Title == "+Title+", Type == "+Type);

			            				
			            				JSONObject suk_tem = new JSONObject();
									    suk_tem.put("productId", sku);
									    suk_tem.put("price", price);
									    suk_tem.put("priceAmountMicros", skuDetails.getPriceAmountMicros());
									    suk_tem.put("title", Title);
									    suk_tem.put("type", Type);
									    suk_tem.put("priceCurrencyCode", PriceCurrencyCode);
									    suk_tem.put("description", Description);
			            				
									    Brasaria_Google_Charging.this.mSkuDetails = suk_tem.toString();
			            				googlePurchase(skuDetails);
			            				return;

			            			}

			            		} catch (Exception e) {
									isPaying = false;
				            		Log.i("msg", "Brasaria_Google_Charging, querySkuDetailsAsync e="+e);
				            		Brasaria_Statics.PaymentFail(-4);
								}
		            		}
		            	}else{
		            		isPaying = false;
		            		Logs.i("msg", "Brasaria_Google_Charging, querySkuDetailsAsync onSkuDetailsResponse other error code...");
		            		sendSdkPayLogs("onSkuDetailsResponse error code ="+billingResult.getResponseCode(), "", billingResult.getDebugMessage(), "");
		            		Brasaria_Statics.PaymentFail(-4);
		        		}
		        	}
	            		            	
		    }}
	    );
	}

	private void googleNewPurchase(ProductDetails productDetails) {
		try {
			String userId = "";
			String orderId = "";
			if(Brasaria_Entry_Model.getInstance().userInfo != null){
				userId = Brasaria_Entry_Model.getInstance().userInfo.getUserID();
			}
			if(Brasaria_Entry_Model.getInstance().mChargeInfo != null){
				orderId = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
			}
			Logs.i("msg", "Brasaria_Google_Charging, googleNewPurchase launchBillingFlow orderId = "+orderId);
			if (productDetails.getSubscriptionOfferDetails() != null) {
				Logs.i("msg", "Brasaria_Google_Charging, getSubscriptionOfferDetails Token =" + productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
			} else {
				Logs.i("msg", "Brasaria_Google_Charging, getSubscriptionOfferDetails is null ");
			}
			ImmutableList productDetailsParamsList;
			// Subscriptions need an offer token, and the first offer is always taken. One-time
			// products are passed without a token.
			if (productDetails.getProductType().equals("inapp")) {
				productDetailsParamsList =
						ImmutableList.of(
								BillingFlowParams.ProductDetailsParams.newBuilder()
										.setProductDetails(productDetails)
										.build()
						);
			} else {
				productDetailsParamsList =
						ImmutableList.of(
								BillingFlowParams.ProductDetailsParams.newBuilder()
										.setProductDetails(productDetails)
										.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
										.build()
						);
			}
			BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
					.setProductDetailsParamsList(productDetailsParamsList)
					.setObfuscatedAccountId(userId)
					.setObfuscatedProfileId(orderId)
					.build();
			// The launch result is only logged; the real outcome arrives through
			// onPurchasesUpdated.
			BillingResult billingResult =
					billingClient.launchBillingFlow(Brasaria_Entry_Model.mActivity, billingFlowParams);
			Logs.i("msg", "Brasaria_Google_Charging, launchBillingFlow BillingResult responseCode == "+ billingResult.getResponseCode());


		} catch (Exception e) {
			// Any throw, for example get(0) on an empty offer list, ends the payment with -4 and
			// logs the order id.
			isPaying = false;
			Logs.e("msg", "Brasaria_Google_Charging, googlePurchase is error, e == "+e);
			String orderId = "";
			if(Brasaria_Entry_Model.getInstance().mChargeInfo != null){
        			orderId = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
       	 		}
			sendSdkPayLogs("googlePurchase error", orderId, "", "");
			Brasaria_Statics.PaymentFail(-4);
		}
	}
	
	/**
	 * Older-API counterpart of googleNewPurchase, passing the same account and profile ids.
	 */
	private void googlePurchase(SkuDetails skuDetails){
		try {
			String userId = "";
			String orderId = "";
			if(Brasaria_Entry_Model.getInstance().userInfo != null){
				userId = Brasaria_Entry_Model.getInstance().userInfo.getUserID();
			}
			if(Brasaria_Entry_Model.getInstance().mChargeInfo != null){
        			orderId = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
       	 		}
			Logs.i("msg", "Brasaria_Google_Charging, launchBillingFlow BillingResult orderId = "+orderId);
			BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
															.setObfuscatedAccountId(userId)
															.setObfuscatedProfileId(orderId)
															.build();
			BillingResult billingResult = billingClient.launchBillingFlow(Brasaria_Entry_Model.mActivity, flowParams);
			Logs.i("msg", "Brasaria_Google_Charging, launchBillingFlow BillingResult responseCode == "+ billingResult.getResponseCode());
			
			
		} catch (Exception e) {
			isPaying = false;
			Logs.e("msg", "Brasaria_Google_Charging, googlePurchase is error, e == "+e);
			String orderId = "";
			if(Brasaria_Entry_Model.getInstance().mChargeInfo != null){
        			orderId = Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId();
       	 		}
			sendSdkPayLogs("googlePurchase error", orderId, "", "");
			Brasaria_Statics.PaymentFail(-4);
		}
	}
	
	
	/**
	 * Turns internal message codes into callbacks and dialogs on the thread that created this
	 * object, so worker threads and listeners can post results. 10000 is success, 10001 fail 102,
	 * 10002 fail -4, 10003 a pending toast plus order success, 10004 a tip plus fail 102. 10005 to
	 * 10009 drive the code-redemption dialogs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Logs.i("msg", "google pay handler msg ="+msg.what);
			switch (msg.what) {
			case 10000:
				Brasaria_Statics.PaymentSuccess();
				break;
			case 10001:
				Brasaria_Statics.PaymentFail(102);
				break;
			case 10002:
				Brasaria_Statics.PaymentFail(-4);
				break;
			// A pending purchase counts as an order success, not a payment success. A later
			// non-resume owned-purchase query can deliver it once its state is PURCHASED.
			case 10003:
				Brasaria_Toast
				.makeText(
						Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
								"brasaria_googlelib_string_pay_pending"), Toast.LENGTH_SHORT);
				Brasaria_Statics.PaymentOrderSuccess();
				break;
			// Posted by Result when the server returns resultCode "22102". It shows a one-button
			// tip and then fails with 102.
			case 10004:
				String message = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
						"brasaria_googlelib_Resubscribing_msg");
				Brasaria_Google_Tip tip = new Brasaria_Google_Tip(Brasaria_Entry_Model.mActivity,true,
						Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
								"brasaria_dialog_confirm"),"",message,new Brasaria_Google_Tip.OnGoogleTipClickListener() {
					@Override
					public void onClickConfirm() {
					}
					@Override
					public void onClickCancel() {
					}
				});
				tip.show();
				Brasaria_Statics.PaymentFail(102);
				break;
			// Two-button dialog. Only confirm redeems, by handing the gift-card purchase for
			// mGooglePromotionId to consumeGooglePromotionCode.
			case 10005:
				String promotionMessage = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
						"brasaria_googlelib_promotioncode_msg");
				Brasaria_Google_Tip promotionTip = new Brasaria_Google_Tip(Brasaria_Entry_Model.mActivity,false,
						Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
								"brasaria_googlelib_promotion_btn_exchange_string"),Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
                        	            "brasaria_dialog_cancel"),promotionMessage,new Brasaria_Google_Tip.OnGoogleTipClickListener() {  
										@Override  
										public void onClickConfirm() { 
											consumeGooglePromotionCode();
										}  
										@Override  
										public void onClickCancel() {
										}  
									});
				promotionTip.show();
				break;
			// 10006 and 10007 show the outcome of verifyGooglePromotionCode; their buttons do
			// nothing further.
			case 10006:
				String promotionSuccessMessage = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
						"brasaria_googlelib_promotioncode_success_msg");
				Brasaria_Google_Tip promotionSuccessTip = new Brasaria_Google_Tip(Brasaria_Entry_Model.mActivity,true,
						Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
								"brasaria_dialog_confirm"),"",promotionSuccessMessage,new Brasaria_Google_Tip.OnGoogleTipClickListener() {  
										@Override  
										public void onClickConfirm() { 
										}  
										@Override  
										public void onClickCancel() {
										}  
									});
				promotionSuccessTip.show();
				break;
			case 10007:
				String promotionFailMessage = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
						"brasaria_googlelib_promotioncode_fail_msg");
				Brasaria_Google_Tip promotionFailTip = new Brasaria_Google_Tip(Brasaria_Entry_Model.mActivity,true,
						Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
								"brasaria_dialog_confirm"),"",promotionFailMessage,new Brasaria_Google_Tip.OnGoogleTipClickListener() {  
										@Override  
										public void onClickConfirm() { 
										}  
										@Override  
										public void onClickCancel() {
										}  
									});
				promotionFailTip.show();
				break;
			// Tip with an empty cancel label whose confirm starts the points redemption through
			// consumeGooglePointsCode.
			case 10008:
				String pointsMessage = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
						"brasaria_googlelib_pointscode_msg");
				Brasaria_Google_Tip pointsTip = new Brasaria_Google_Tip(Brasaria_Entry_Model.mActivity,true,
						Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
								"brasaria_dialog_confirm"),"",pointsMessage,new Brasaria_Google_Tip.OnGoogleTipClickListener() {  
										@Override  
										public void onClickConfirm() { 
											consumeGooglePointsCode();
										}  
										@Override  
										public void onClickCancel() {
										}  
									});
				pointsTip.show();
				break;
			// Same pattern for eap purchases; confirm runs consumeGoogleEapCode.
			case 10009:
				String eapMessage = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
						"brasaria_googlelib_eapcode_msg");
				Brasaria_Google_Tip eapTip = new Brasaria_Google_Tip(Brasaria_Entry_Model.mActivity,true,
						Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
								"brasaria_dialog_confirm"),"",eapMessage,new Brasaria_Google_Tip.OnGoogleTipClickListener() { 
										@Override  
										public void onClickConfirm() { 
											consumeGoogleEapCode();
										}  
										@Override  
										public void onClickCancel() {
										}  
									});
				eapTip.show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Handles both fresh purchases (flag "1") and owned purchases found by a query (flag "0").
	 * Only flag "1" reports failure or pending state to the game, so background queries stay
	 * silent. A PURCHASED purchase must pass the signature check. After that, one-time products go
	 * either to a redemption verifier and are consumed here, or to server_check. Subscriptions not
	 * yet acknowledged go to server_check. ssid is the SDK order id and is empty for redemptions.
	 */
	private void handlePurchase(String ssid, Purchase purchase, int skuType, String flag){
		if (purchase == null) {
			Logs.i("msg", "Brasaria_Google_Charging handlePurchase purchase is null...");
			sendSdkPayLogs("handlePurchase purchase null", ssid, "", "");
			if(flag.equals("1")){
				Brasaria_Statics.PaymentFail(-4);
			}
			return;
		}
		Logs.i("msg", "Brasaria_Google_Charging handlePurchase ssid ="+ssid+", purchase ="+purchase.toString()+", flag ="+flag);
		try {
			Logs.i("msg", "Brasaria_Google_Charging  getPurchaseState ="+ purchase.getPurchaseState());
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				Logs.i("msg", "Brasaria_Google_Charging  getOriginalJson ="+ purchase.getOriginalJson());
				// The original JSON and signature are checked against the manifest key. On failure
				// nothing is consumed, so the purchase stays owned and appears again in later
				// queries.
				if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
					Logs.i("msg", "Brasaria_Google_Charging, handlePurchase verifyValidSignature is fail...");
					sendSdkPayLogs("handlePurchase verifyValidSignature is fail", ssid, "", "");
					if(flag.equals("1")){
						Brasaria_Statics.PaymentFail(-4);
					}
				}else{
					// Analytics only. Any failure while building or sending the event is ignored
					// so it cannot stop delivery.
					try {
						JSONObject mJsonObject = new JSONObject();
						if(flag.equals("1")){
							mJsonObject.put("message", "handlePurchase purchase is success");
						}else{
							mJsonObject.put("message", "handlePurchase query is success");
						}
						mJsonObject.put("propId", purchase.getProducts().get(0));
						mJsonObject.put("orderId", ssid);
						mJsonObject.put("googleOrderId", purchase.getOrderId());
						mJsonObject.put("googlePurchaseTime", purchase.getPurchaseTime());
						mJsonObject.put("loginUUID", Brasaria_Statics.loginUUID);
						mJsonObject.put("payUUID", Brasaria_Statics.payUUID);
						HashMap<String, Object> logValue = new HashMap<String, Object>();
						if(flag.equals("1")){
							logValue.put("eventKey", "PayGooglePurchaseSuccess");
						}else{
							logValue.put("eventKey", "PayGoogleQuerySuccess");
						}
						logValue.put("eventParams", mJsonObject.toString());
						Brasaria_Entry
						.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog(
								"118", "sdk-act", logValue);
					} catch (Exception e) {
						
					}
					
					if (skuType == 0) {
						// Redemption routes need an empty ssid and a product equal to the id the
						// current redemption set. They are tried in the order pre-registration,
						// gift card, points, eap, and the first match wins. For example, ssid ""
						// with the product equal to mGooglePointsId goes to verifyGooglePointsCode
						// and is then consumed below.
						if(Brasaria_Statics.IsNull(ssid) && !Brasaria_Statics.IsNull(mPreRegistrationId) && mPreRegistrationId.equals(purchase.getProducts().get(0))){
							
							if(packageCodeList!= null && packageCodeList.size()>0){
								// Removed from its pending list before the verify request. The
								// consume methods return right after calling handlePurchase, so
								// this removal does not disturb their loop over the same list.
								packageCodeList.remove(purchase);
							}
							verifyGooglePreRegistrationCode(purchase);
						}else if(Brasaria_Statics.IsNull(ssid) && !Brasaria_Statics.IsNull(mGooglePromotionId) && mGooglePromotionId.equals(purchase.getProducts().get(0))){
							if(giftCardCodeList!= null && giftCardCodeList.size()>0){
								giftCardCodeList.remove(purchase);
							}
							verifyGooglePromotionCode(purchase);
						}else if(Brasaria_Statics.IsNull(ssid) && !Brasaria_Statics.IsNull(mGooglePointsId) && mGooglePointsId.equals(purchase.getProducts().get(0))){
							if(pointsCodeList!= null && pointsCodeList.size()>0){
								pointsCodeList.remove(purchase);
							}
							verifyGooglePointsCode(purchase);
						}else if(Brasaria_Statics.IsNull(ssid) && !Brasaria_Statics.IsNull(mGoogleEapId) && mGoogleEapId.equals(purchase.getProducts().get(0))){
							if(eapCodeList!= null && eapCodeList.size()>0){
								eapCodeList.remove(purchase);
							}
							verifyGoogleEapCode(purchase);
						}else{
							// Every other one-time purchase goes to the billing server, and Result
							// handles its consumption. The return skips the local consume below.
							server_check(ssid, purchase, 0, flag);
							return;
						}
						// Redemption purchases are consumed at once, alongside the asynchronous
						// verify request and regardless of its answer.
						ConsumeParams mConsumeParams = ConsumeParams.newBuilder()
									.setPurchaseToken(purchase.getPurchaseToken()).build();

							billingClient.consumeAsync(mConsumeParams,
									new ConsumeResponseListener() {

										@Override
										public void onConsumeResponse(
												BillingResult paramBillingResult,
												String purchaseToken) {
											// Response code 0 is BillingResponseCode.OK. A failure
											// is logged and, for flag "1", reported as -4.
											if (paramBillingResult.getResponseCode() == 0) {
												

												Logs.i("msg", "Brasaria_Google_Charging, handlePurchase onConsumeResponse success, brasaria_order == "+ssid);
											} else {
												sendSdkPayLogs("handlePurchase onConsumeResponse fail code ="+paramBillingResult.getResponseCode(), ssid, paramBillingResult.getDebugMessage(), "");
												if(flag.equals("1")){
													Brasaria_Statics.PaymentFail(-4);
												}
											}

										}

									});
					} else {
						// Already-acknowledged subscriptions are skipped, so repeated queries do
						// not send them to the server again.
						if (!purchase.isAcknowledged()) {
							server_check(ssid, purchase, 1, flag);
						}
					}
				}
			} else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
				Logs.i("msg", "Brasaria_Google_Charging handlePurchase getPurchaseState is PENDING...");
				try {
					JSONObject mJsonObject = new JSONObject();
					if(flag.equals("1")){
						mJsonObject.put("message", "handlePurchase purchase is pending");
					}else{
						mJsonObject.put("message", "handlePurchase query is pending");
					}
					mJsonObject.put("propId", purchase.getProducts().get(0));
					mJsonObject.put("orderId", ssid);
					mJsonObject.put("googleOrderId", purchase.getOrderId());
					mJsonObject.put("googlePurchaseTime", purchase.getPurchaseTime());
					mJsonObject.put("loginUUID", Brasaria_Statics.loginUUID);
					mJsonObject.put("payUUID", Brasaria_Statics.payUUID);
					HashMap<String, Object> logValue = new HashMap<String, Object>();
					if(flag.equals("1")){
						logValue.put("eventKey", "PayGooglePurchasePending");
					}else{
						logValue.put("eventKey", "PayGoogleQueryPending");
					}
					logValue.put("eventParams", mJsonObject.toString());
					Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
				} catch (Exception e) {
					
				}
				// Posted through mHandler so the toast is created on the handler's thread rather
				// than on the billing callback's thread.
				if(flag.equals("1")){
					mHandler.sendEmptyMessage(10003);
				}
			} else {
				// Any other state (such as unspecified) is logged and, for flag "1", fails with
				// -4.
				Logs.i("msg", "Brasaria_Google_Charging handlePurchase getPurchaseState is not PURCHASED...");
				sendSdkPayLogs("handlePurchase not PURCHASED", ssid, "", "");
				if(flag.equals("1")){
					Brasaria_Statics.PaymentFail(-4);
				}
			}
		} catch (Exception e) {
			Logs.e("msg", "Brasaria_Google_Charging, handlePurchase is error, e == "+e);
			sendSdkPayLogs("handlePurchase is error, e ="+e, ssid, "", "");
			if(flag.equals("1")){
				Brasaria_Statics.PaymentFail(-4);
			}
		}
	}


	private static String getOrderIdFromPurchase(Purchase purchase) {
        String orderId = "";
        if (purchase != null) {
			orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            Logs.i("msg", "Brasaria_Google_Charging getOrderIdFromPurchase orderId ="+orderId);
        }
		
        return orderId;
    }
	
	/**
	 * Converts an IOException from key parsing into false, so a bad key rejects the purchase
	 * instead of throwing.
	 */
	private boolean verifyValidSignature(String signedData, String signature) {
		try {
			return new Security().verifyPurchase(base64EncodedPublicKey, signedData, signature);
		} catch (IOException e) {
			Logs.e("msg", "Brasaria_Google_Charging, verifyValidSignature is error, e == "+e);
			return false;
		}
	}
	
	/**
	 * Re-queries owned one-time purchases, then subscriptions, on a new thread, but only if the
	 * client is ready; otherwise it does nothing. With isResumeQuery true the details-and-handle
	 * step is skipped, so only code purchases are sorted and the *CodeResume messages sent. With
	 * false, ordered and unmatched purchases are also delivered.
	 */
	public void QueryPurchase(final boolean isResumeQuery){
		if(billingClient != null && billingClient.isReady()){
		    new Thread(new Runnable() {
      	        public void run() {
      	        	try {
      	        		queryGooglePurchases(0, isResumeQuery);
      	        		queryGooglePurchases(1, isResumeQuery);
      	        	} catch (Exception e) {
      	        	}
      	        }}).start();
		}
	}

	/**
	 * Makes the same API choice as querySkuDetailsAndPay for the owned-purchase query.
	 */
	private void queryGooglePurchases(int skuType,boolean isResumeQuery){
		BillingResult billingResult = billingClient.isFeatureSupported("fff");
		if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			newQueryGooglePurchases(skuType, isResumeQuery);
		}else{
			oldQueryGooglePurchases(skuType, isResumeQuery);
		}
	}

	/**
	 * Sorts each owned purchase of the given type. An empty Google order id sends it to
	 * promotionCodeList. An SDK order id sends it to delivery. Without an order id it is matched
	 * against the gift-card, points and eap product ids, which are fetched from the server when
	 * all three id lists are empty. Unmatched purchases are delivered as orderless.
	 */
	private void newQueryGooglePurchases(int skuType,boolean isResumeQuery){
		String PurchasesType = "inapp";
		if(skuType == 1){
			PurchasesType = "subs";
		}
		billingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder()
						.setProductType(PurchasesType)
						.build(),
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult,
																					List<Purchase> purchaseList) {
						if(billingResult != null){
							Logs.i("msg", "Brasaria_Google_Charging QueryPurchase, skuType = "+skuType+", isResumeQuery ="+isResumeQuery+",ResponseCode == "+billingResult.getResponseCode());
							// A failed or empty result changes nothing, because the clears below
							// run only for a non-empty OK list.
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null && purchaseList.size() > 0) {
								// Clearing the id lists means orderless purchases in this pass
								// look their ids up again through Brasaria_Google_PromotionId_Net.
								promotionCodeList.clear();
								giftCardCodeList.clear();
								giftCardPropId.clear();
								pointsCodeList.clear();
								pointsPropId.clear();

								eapCodeList.clear();
								eapPropId.clear();

								for (Purchase purchase : purchaseList) {
									Logs.i("msg", "---------------------");
									Logs.i("msg", "Brasaria_Google_Charging QueryPurchase, purchase == "+purchase);
									String ssid = getOrderIdFromPurchase(purchase);
									Logs.i("msg", "brasaria QueryPurchase ssid ="+ssid);
									// An empty Google order id puts the purchase in
									// promotionCodeList only; it is not sent for delivery here.
									if(Brasaria_Statics.IsNull(purchase.getOrderId())){
										promotionCodeList.add(purchase);
									}else{
										// A purchase carrying an SDK order id came from a normal
										// Pay, so it is delivered with flag "0".
										if(!Brasaria_Statics.IsNull(ssid)){
											newQuerySkuDetailsAndHandlePurchase(purchase.getProducts().get(0), ssid, purchase, skuType, "0", isResumeQuery);
										}else{
											int giftCardPropIdLen = giftCardPropId.size();
											int pointsPropIdLen = pointsPropId.size();
											int eapPropIdLen = eapPropId.size();
											// Once the id lists are known, each list gets the
											// purchase if its product is among that list's ids. A
											// resume query also posts that list's *CodeResume
											// spread with value "1".
											if(giftCardPropIdLen>0 || pointsPropIdLen>0 || eapPropIdLen>0){
												for(int i=0;i<giftCardPropIdLen;i++){
													if(purchase.getProducts().get(0).equals(giftCardPropId.get(i))){
														giftCardCodeList.add(purchase);
														if(isResumeQuery){
															if(Brasaria_Statics.mSpreadsCallBack != null){
																Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GoogleGiftCardCodeResume", "1");
															}
														}
														break;
													}
												}
												for(int i=0;i<pointsPropIdLen;i++){
													if(purchase.getProducts().get(0).equals(pointsPropId.get(i))){
														pointsCodeList.add(purchase);
														if(isResumeQuery){
															if(Brasaria_Statics.mSpreadsCallBack != null){
																Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GooglePointsCodeResume", "1");
															}
														}
														break;
													}
												}
												for(int i=0;i<eapPropIdLen;i++){
													if(purchase.getProducts().get(0).equals(eapPropId.get(i))){
														eapCodeList.add(purchase);
														if(isResumeQuery){
															if(Brasaria_Statics.mSpreadsCallBack != null){
																Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GoogleEapCodeResume", "1");
															}
														}
														break;
													}
												}
												// Delivery happens only while all three code lists
												// are still empty, counting purchases added earlier
												// in this pass.
												if(pointsCodeList.size() == 0 && giftCardCodeList.size() == 0 && eapCodeList.size()==0){
													newQuerySkuDetailsAndHandlePurchase(purchase.getProducts().get(0), ssid, purchase, skuType, "0", isResumeQuery);
												}
											}else{
												// All id lists are empty, so the ids are fetched
												// first. The callback fills the lists by productType
												// ("10006", "10007", "10008") and then classifies
												// this purchase exactly as above.
												Brasaria_Google_PromotionId_Net mPromotionId_Net = new Brasaria_Google_PromotionId_Net(Brasaria_Entry_Model.mActivity);
												mPromotionId_Net.start_getPromotionId(new Brasaria_Google_PromotionId_Net.GetPromotionIdInfo_Listener() {
													@Override
													public void start() {
													}
													@Override
													public void GetIdInfo_Res(int status, int code, JSONObject res) {
														try {
															// A failed fetch (status other than 1) or a missing
															// data array falls back to delivery. An exception
															// inside the callback is ignored, which leaves this
															// purchase unhandled in this pass.
															if(status == 1){
																JSONArray dataArray = res.optJSONArray("data");
																if(dataArray != null){
																	int dataArrayLen = dataArray.length();
																	for(int i=0;i<dataArrayLen;i++){
																		JSONObject promoIdInfo = dataArray.getJSONObject(i);
																		String productType = promoIdInfo.getString("productType");
																		if(productType.equals("10006")){
																			String gamePropId = promoIdInfo.getString("gamePropId");
																			giftCardPropId.add(gamePropId);
																		}
																		if(productType.equals("10007")){
																			String gamePropId = promoIdInfo.getString("gamePropId");
																			pointsPropId.add(gamePropId);
																		}
																		if(productType.equals("10008")){
																			String gamePropId = promoIdInfo.getString("gamePropId");
																			eapPropId.add(gamePropId);
																		}
																	}
																	for(int i=0;i<giftCardPropId.size();i++){
																		if(purchase.getProducts().get(0).equals(giftCardPropId.get(i))){
																			giftCardCodeList.add(purchase);
																			if(isResumeQuery){
																				Logs.i("msg", "google giftCardCode resume");
																				if(Brasaria_Statics.mSpreadsCallBack != null){
																					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GoogleGiftCardCodeResume", "1");
																				}
																			}
																			break;
																		}
																	}
																	Logs.i("msg", "google giftCardCodeList size ="+giftCardCodeList.size());
																	for(int i=0;i<pointsPropId.size();i++){
																		if(purchase.getProducts().get(0).equals(pointsPropId.get(i))){
																			pointsCodeList.add(purchase);
																			if(isResumeQuery){
																				Logs.i("msg", "google pointsCode resume");
																				if(Brasaria_Statics.mSpreadsCallBack != null){
																					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GooglePointsCodeResume", "1");
																				}
																			}
																			break;
																		}
																	}
																	Logs.i("msg", "google pointsCodeList size ="+pointsCodeList.size());
																	for(int i=0;i<eapPropId.size();i++){
																		if(purchase.getProducts().get(0).equals(eapPropId.get(i))){
																			eapCodeList.add(purchase);
																			if(isResumeQuery){
																				Logs.i("msg", "google eapCode resume");
																				if(Brasaria_Statics.mSpreadsCallBack != null){
																					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GoogleEapCodeResume", "1");
																				}
																			}
																			break;
																		}
																	}
																	Logs.i("msg", "google eapCodeList size ="+eapCodeList.size());
																	if(giftCardCodeList.size() == 0 && pointsCodeList.size() == 0 && eapCodeList.size()==0){
																		newQuerySkuDetailsAndHandlePurchase(purchase.getProducts().get(0), ssid, purchase, skuType, "0", isResumeQuery);
																	}
																}else{
																	newQuerySkuDetailsAndHandlePurchase(purchase.getProducts().get(0), ssid, purchase, skuType, "0", isResumeQuery);
																}
															}else{
																newQuerySkuDetailsAndHandlePurchase(purchase.getProducts().get(0), ssid, purchase, skuType, "0", isResumeQuery);
															}
														} catch (Exception e) {}
													}
												});
											}
										}
									}
									Logs.i("msg", "---------------------");

								}
							}
						}
					}
				}
		);
	}

	/**
	 * Same sorting as newQueryGooglePurchases, using the string-type queryPurchasesAsync and
	 * delivering through querySkuDetailsAndHandlePurchase.
	 */
	private void oldQueryGooglePurchases(int skuType,boolean isResumeQuery){
		String PurchasesType = "inapp";
		if(skuType == 1){
			PurchasesType = "subs";
		}
		billingClient.queryPurchasesAsync(PurchasesType, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult,
																					List<Purchase> purchaseList) {
				if(billingResult != null){
					Logs.i("msg", "Brasaria_Google_Charging QueryPurchase, skuType = "+skuType+", isResumeQuery ="+isResumeQuery+",ResponseCode == "+billingResult.getResponseCode());
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null && purchaseList.size() > 0) {
						promotionCodeList.clear();
						giftCardCodeList.clear();
						giftCardPropId.clear();
						pointsCodeList.clear();
						pointsPropId.clear();

						eapCodeList.clear();
						eapPropId.clear();

						for (Purchase purchase : purchaseList) {
							Logs.i("msg", "---------------------");
							Logs.i("msg", "Brasaria_Google_Charging QueryPurchase, purchase == "+purchase);
							String ssid = getOrderIdFromPurchase(purchase);
							Logs.i("msg", "brasaria QueryPurchase ssid ="+ssid);
							// Same promotion rule as above: an empty Google order id means collect
							// only.
							if(Brasaria_Statics.IsNull(purchase.getOrderId())){
								promotionCodeList.add(purchase);
							}else{
								if(!Brasaria_Statics.IsNull(ssid)){
									querySkuDetailsAndHandlePurchase(purchase.getProducts().get(0), ssid, purchase, skuType, "0", isResumeQuery);
								}else{
									int giftCardPropIdLen = giftCardPropId.size();
									int pointsPropIdLen = pointsPropId.size();
									int eapPropIdLen = eapPropId.size();
									if(giftCardPropIdLen>0 || pointsPropIdLen>0 || eapPropIdLen>0){
										for(int i=0;i<giftCardPropIdLen;i++){
											if(purchase.getProducts().get(0).equals(giftCardPropId.get(i))){
												giftCardCodeList.add(purchase);
												if(isResumeQuery){
													if(Brasaria_Statics.mSpreadsCallBack != null){
														Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GoogleGiftCardCodeResume", "1");
													}
												}
												break;
											}
										}
										for(int i=0;i<pointsPropIdLen;i++){
											if(purchase.getProducts().get(0).equals(pointsPropId.get(i))){
												pointsCodeList.add(purchase);
												if(isResumeQuery){
													if(Brasaria_Statics.mSpreadsCallBack != null){
														Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GooglePointsCodeResume", "1");
													}
												}
												break;
											}
										}
										for(int i=0;i<eapPropIdLen;i++){
											if(purchase.getProducts().get(0).equals(eapPropId.get(i))){
												eapCodeList.add(purchase);
												if(isResumeQuery){
													if(Brasaria_Statics.mSpreadsCallBack != null){
														Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GoogleEapCodeResume", "1");
													}
												}
												break;
											}
										}
										if(pointsCodeList.size() == 0 && giftCardCodeList.size() == 0 && eapCodeList.size()==0){
											querySkuDetailsAndHandlePurchase(purchase.getProducts().get(0), ssid, purchase, skuType, "0", isResumeQuery);
										}
									}else{
										// Same server id fetch and classification as in
										// newQueryGooglePurchases.
										Brasaria_Google_PromotionId_Net mPromotionId_Net = new Brasaria_Google_PromotionId_Net(Brasaria_Entry_Model.mActivity);
										mPromotionId_Net.start_getPromotionId(new Brasaria_Google_PromotionId_Net.GetPromotionIdInfo_Listener() {
											@Override
											public void start() {
											}
											@Override
											public void GetIdInfo_Res(int status, int code, JSONObject res) {
												try {
													if(status == 1){
														JSONArray dataArray = res.optJSONArray("data");
														if(dataArray != null){
															int dataArrayLen = dataArray.length();
															for(int i=0;i<dataArrayLen;i++){
																JSONObject promoIdInfo = dataArray.getJSONObject(i);
																String productType = promoIdInfo.getString("productType");
																if(productType.equals("10006")){
																	String gamePropId = promoIdInfo.getString("gamePropId");
																	giftCardPropId.add(gamePropId);
																}
																if(productType.equals("10007")){
																	String gamePropId = promoIdInfo.getString("gamePropId");
																	pointsPropId.add(gamePropId);
																}
																if(productType.equals("10008")){
																	String gamePropId = promoIdInfo.getString("gamePropId");
																	eapPropId.add(gamePropId);
																}
															}
															for(int i=0;i<giftCardPropId.size();i++){
																if(purchase.getProducts().get(0).equals(giftCardPropId.get(i))){
																	giftCardCodeList.add(purchase);
																	if(isResumeQuery){
																		Logs.i("msg", "google giftCardCode resume");
																		if(Brasaria_Statics.mSpreadsCallBack != null){
																			Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GoogleGiftCardCodeResume", "1");
																		}
																	}
																	break;
																}
															}
															Logs.i("msg", "google giftCardCodeList size ="+giftCardCodeList.size());
															for(int i=0;i<pointsPropId.size();i++){
																if(purchase.getProducts().get(0).equals(pointsPropId.get(i))){
																	pointsCodeList.add(purchase);
																	if(isResumeQuery){
																		Logs.i("msg", "google pointsCode resume");
																		if(Brasaria_Statics.mSpreadsCallBack != null){
																			Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GooglePointsCodeResume", "1");
																		}
																	}
																	break;
																}
															}
															Logs.i("msg", "google pointsCodeList size ="+pointsCodeList.size());
															for(int i=0;i<eapPropId.size();i++){
																if(purchase.getProducts().get(0).equals(eapPropId.get(i))){
																	eapCodeList.add(purchase);
																	if(isResumeQuery){
																		Logs.i("msg", "google eapCode resume");
																		if(Brasaria_Statics.mSpreadsCallBack != null){
																			Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GoogleEapCodeResume", "1");
																		}
																	}
																	break;
																}
															}
															Logs.i("msg", "google eapCodeList size ="+eapCodeList.size());
															if(giftCardCodeList.size() == 0 && pointsCodeList.size() == 0 && eapCodeList.size()==0){
																querySkuDetailsAndHandlePurchase(purchase.getProducts().get(0), ssid, purchase, skuType, "0", isResumeQuery);
															}
														}else{
															querySkuDetailsAndHandlePurchase(purchase.getProducts().get(0), ssid, purchase, skuType, "0", isResumeQuery);
														}
													}else{
														querySkuDetailsAndHandlePurchase(purchase.getProducts().get(0), ssid, purchase, skuType, "0", isResumeQuery);
													}
												} catch (Exception e) {}
											}
										});
									}
								}
							}
							Logs.i("msg", "---------------------");

						}
					}
				}
			}
		});
	}

	/**
	 * Does nothing on a resume query. Otherwise it fetches the product's details, stores the price
	 * data in mSkuDetails for server_check and calls handlePurchase with the given flag. If no
	 * returned product matches, or the lookup throws, the purchase is left for a later query.
	 */
	private void newQuerySkuDetailsAndHandlePurchase(String ProductId, String ssid,
																									 Purchase purchase, int skuType, String flag, boolean isResumeQuery){
		// This is the only place the resume flag stops delivery, which keeps onResume from
		// contacting the billing server.
		if(!isResumeQuery){
			String skutype = "inapp";
			if (skuType == 1) {
				skutype = "subs";
			}
			ImmutableList<QueryProductDetailsParams.Product> productList =
					ImmutableList.of(
							QueryProductDetailsParams.Product.newBuilder()
									.setProductId(ProductId)
									.setProductType(skutype)
									.build());
			QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
			mSkuDetails = "";
			billingClient.queryProductDetailsAsync(
					params,
					new ProductDetailsResponseListener() {
						@Override
						public void onProductDetailsResponse(BillingResult billingResult,
																							 List<ProductDetails> productDetailsList) {
							Logs.i("msg", "newQuerySkuDetailsAndHandlePurchase onProductDetailsResponse, ResponseCode == "+billingResult.getResponseCode());
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null){
								for(ProductDetails productDetails :productDetailsList){
									try {
										String sku = productDetails.getProductId();
										if(ProductId.equals(sku)){
											String price = "";
											String PriceCurrencyCode = "";
											String Description = "";
											long priceAmountMicros = 0;
											String Title = "";
											String Type = "";
											Type = productDetails.getProductType();
											// Price fields come from the same offer rules as
											// newQuerySkuDetailsAndPay.
											if(Type.equals("inapp")){
												price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
												PriceCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
												priceAmountMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
											}else{
												price = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
												PriceCurrencyCode = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
												priceAmountMicros = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
											}
											Description = productDetails.getDescription();
											Title = productDetails.getTitle();
											Logs.i("msg", "newQueryProductDetailsAndHandlePurchase getProductDetails, sku == "+sku+", price == "+price+", priceCurrencyCode == "+PriceCurrencyCode+","
													+ " Description == "+Description+", priceAmountMicros == "+priceAmountMicros+", Title == "+Title+", Type == "+Type);

											JSONObject suk_tem = new JSONObject();
											suk_tem.put("productId", sku);
											suk_tem.put("price", price);
											suk_tem.put("priceAmountMicros", priceAmountMicros);
											suk_tem.put("title", Title);
											suk_tem.put("type", Type);
											suk_tem.put("priceCurrencyCode", PriceCurrencyCode);
											suk_tem.put("description", Description);

											Brasaria_Google_Charging.this.mSkuDetails = suk_tem.toString();
											handlePurchase(ssid, purchase, skuType, flag);

											return ;

										}
									} catch (Exception e) {}
								}
							}
						}
					}
			);
		}
	}
	
	/**
	 * Older-API counterpart of newQuerySkuDetailsAndHandlePurchase with the same resume rule and
	 * the same mSkuDetails keys.
	 */
	private void querySkuDetailsAndHandlePurchase(String Sku, String ssid, Purchase purchase, int skuType, String flag, boolean isResumeQuery){
		if(!isResumeQuery){
			List<String> skuList = new ArrayList<> ();
			skuList.add(Sku);
			SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
			
			String skutype = "inapp";
			if(skuType == 1){
				skutype = "subs";
			}
			params.setSkusList(skuList).setType(skutype);
			mSkuDetails = "";
			billingClient.querySkuDetailsAsync(params.build(),
			    new SkuDetailsResponseListener() {
			        @Override
					public void onSkuDetailsResponse(BillingResult billingResult,
			        		List<SkuDetails> skuDetailsList) {
			        	Logs.i("msg", "querySkuDetailsAndHandlePurchase onSkuDetailsResponse, ResponseCode == "+billingResult.getResponseCode());
			            if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)&& skuDetailsList !=null){
		            		for(SkuDetails skuDetails :skuDetailsList){			            
		            			try {
			            			String sku = skuDetails.getSku();
			            			if(Sku.equals(sku)){
			            				String price = skuDetails.getPrice();
			            				String PriceCurrencyCode = skuDetails.getPriceCurrencyCode();
			            				
			            				String Description = skuDetails.getDescription();
			            				String OriginalPrice = skuDetails.getOriginalPrice();
			            				String Title = skuDetails.getTitle();
			            				String Type = skuDetails.getType();
			            				
			            				Logs.i("msg", "querySkuDetailsAndHandlePurchase getSkuDetails, sku == "+sku+", price == "+price+", PriceCurrencyCode == "+PriceCurrencyCode+""
			            						+ ", Description == "+Description+", OriginalPrice == "+OriginalPrice+", Title == "+Title+", Type == "+Type);

			            				
			            				JSONObject suk_tem = new JSONObject();
									    suk_tem.put("productId", sku);
									    suk_tem.put("price", price);
									    suk_tem.put("priceAmountMicros", skuDetails.getPriceAmountMicros());
									    suk_tem.put("title", Title);
									    suk_tem.put("type", Type);
									    suk_tem.put("priceCurrencyCode", PriceCurrencyCode);
									    suk_tem.put("description", Description);
			            				
									    Brasaria_Google_Charging.this.mSkuDetails = suk_tem.toString();
			            				handlePurchase(ssid, purchase, skuType, flag);

			            				return ;

			            			}

			            		} catch (Exception e) {}
		            		}
		            	}
			    }}
		    );
		}
	}
	
	/**
	 * Builds the delivery request for the billing server and sends it on a new thread. The reply
	 * goes to Result, which consumes or acknowledges the purchase. With no billing base URL it
	 * fails with -4 at once, whatever the flag.
	 */
	private void server_check(final String ssid, final Purchase purchase, final int skuType, final String flag){
		Logs.i("msg", "google server_check ssid ="+ssid+", skuType ="+skuType+", flag ="+flag);
		String userId = "";
		if(Brasaria_Entry_Model.getInstance().userInfo != null){
			userId = Brasaria_Entry_Model.getInstance().userInfo.getUserID();
		}
		
		String Sign = "";
		// The sign input joins fields with "|" and ends with "|null". It starts with the SDK order
		// id when there is one, otherwise with the Google order id. For example, ssid "A1", Google
		// order "G1", state 1 and product "p" give "A1|G1|1|p|null"; with empty ssid it is
		// "G1|1|p|null".
		if(Brasaria_Statics.IsNull(ssid)){
			String googleSsid = purchase.getOrderId();
			Sign=DK_CreateMD5.Create_MD5(googleSsid+"|"+purchase.getPurchaseState()+"|"+purchase.getProducts().get(0)+"|null");
		}else{
			Sign=DK_CreateMD5.Create_MD5(ssid+"|"+purchase.getOrderId()+"|"+purchase.getPurchaseState()+"|"+purchase.getProducts().get(0)+"|null");
		}
		if(Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url())){
			Brasaria_Statics.PaymentFail(-4);
			return;
		}
		
		// skuType 1 always uses the subscription path. skuType 0 uses the orderless path when ssid
		// is empty and the ordered path otherwise.
		if (skuType == 1) {
			SYNOK_URL = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url() + SubApp_Url;
		}else if(skuType == 0){
			if(Brasaria_Statics.IsNull(ssid)){
				SYNOK_URL = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url() + App_NoOrder_Url;
			}else{
				SYNOK_URL = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url() + App_Url;
			}
		}
		JSONObject data = new JSONObject();
		try {
			// An orderless request identifies the user instead of an SDK order.
			if(Brasaria_Statics.IsNull(ssid)){
				data.put("userId", userId);
			}else{
				data.put("ssid", ssid);
			}
			data.put("result", purchase.getPurchaseState());
			data.put("other_ssid", purchase.getOrderId());
			data.put("goodid", purchase.getProducts().get(0));
			data.put("sign", Sign);
			data.put("purchase_Info", purchase.getOriginalJson());
			data.put("purchase_sign", purchase.getSignature());
			data.put("price", "");
			// Local price and currency come from the last details lookup and are cleared once
			// used, so a later check without a lookup sends neither.
			if(!Brasaria_Statics.IsNull(mSkuDetails)){
				JSONObject suk_tem = new JSONObject(mSkuDetails);
				data.put("localCurrencyCode", suk_tem.getString("priceCurrencyCode"));
				data.put("localPrice", suk_tem.getString("price"));
				mSkuDetails = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logs.i("msg", "Brasaria_Google_Charging server_check, reqdata == "+data.toString());
		// The request JSON is encrypted with DK_CreateSecret and Brasaria_Statics.SecretKey and
		// sent as the jsonStr parameter together with dk.
		final String reqData = DK_CreateSecret.EncryptByDESFromStringKey(data.toString(), Brasaria_Statics.SecretKey);
		new Thread(new Runnable() {
  	        public void run() {
  	        	// The Google order id goes in as GetData's ssid and the SDK order id as
  	        	// brasaria_ssid, so Result reads the SDK order back from brasaria_ssid. The worker
  	        	// thread then runs Result directly.
  	        	String result = GetData(SYNOK_URL, "jsonStr="+reqData+"&dk="+Brasaria_Statics.SecretDK, flag, purchase.getOrderId(), ssid, Integer.toString(skuType));
  	        	Result(result, purchase);
  	        }}).start();
	}
	
	/**
	 * Closes the dialog, reads google_product_id and productType, and starts Pay(). productType
	 * "10005" selects subscriptions; any other value, or none, selects one-time. A missing
	 * google_product_id throws and fails with -4. Always returns true.
	 */
	public boolean Pay(JSONObject data,Brasaria_GW_ShowDialog show){
		try {
			if(show != null){
				show.closeDialog();
			}
			SKU = data.getString("google_product_id");
			
			mSkuType = 0;
			if(data.has("productType")){
				if(data.getString("productType").equals("10005")){
					mSkuType = 1;
				}else{
					mSkuType = 0;
				}
			}else{
				mSkuType = 0;
			}
			Logs.i("msg", "google pay mSkuType ="+mSkuType);
			Pay();
		} catch (Exception e) {
			Brasaria_Statics.PaymentFail(-4);
		}
		return true;
	}
	
	public boolean Login(){
		return false;
	}
	
	/**
	 * Ends and drops the client only when it is ready; an unready client is kept.
	 */
	public void Destroyed(){
		if(billingClient != null && billingClient.isReady()){
			billingClient.endConnection();
			billingClient = null;
		}
	}

	public boolean Exit(){
		return false;
	}
	
	
	public void onStart(){
		
	}
	
	/**
	 * Marks a resume check. When the client is ready with no payment running, it sorts owned
	 * one-time purchases on the calling thread; a client that is not ready is reconnected with
	 * ResumeConnectionGoogle. Because isResumeQuery is true, this only collects code purchases and
	 * sends the *CodeResume spreads.
	 */
	public void onResume(){
		isResumePay = true;
		if(billingClient != null && billingClient.isReady() && !isPaying){
			queryGooglePurchases(0,true);
		}else if(billingClient != null && !billingClient.isReady()){
			ResumeConnectionGoogle();
		}
	}
	
	public void onPause(){
		
	}
	
	public void onStop(){
		
	}
	
	public void onRestart(){
		
	}
	
	public void onConfigurationChanged(Configuration newConfig){
		
	}
	
	public void SwitchAccount(){
		
	}
	
	public void  Goto_UserCenter(){
		
	}
	
	public void logout(){
		
	}
	
	/**
	 * Parses the product id and type with the same rules as Pay(JSONObject, ...) without starting
	 * a payment. Returns false only when google_product_id is missing.
	 */
	public boolean Analysis_ChargrInfo(JSONObject data){
		Logs.i("msg", "Analysis_ChargrInfo, data == "+data.toString());
		try {
			SKU = data.getString("google_product_id");
			
			mSkuType = 0;
			if(data.has("productType")){
				if(data.getString("productType").equals("10005")){
					mSkuType = 1;
				}else{
					mSkuType = 0;
				}
			}else{
				mSkuType = 0;
			}
			Logs.i("msg", "google pay mSkuType ="+mSkuType);
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Dispatches requests by data[0], with the remaining elements as arguments. Only
	 * CheckGooglePromotionCode checks the argument count. ConsumeGooglePreRegistrationCode reads
	 * seven entries, and CheckGooglePointsCode and CheckGoogleEapCode read three. Always returns
	 * null; results come back through mSpreadsCallBack.
	 */
	public String Channel_Spreads(String... data){
		if(data[0].equals("SkuDetails")){
			// The whole array, data[0] included, is passed on as the product id list.
			ExecuteSkuDetails(0, data);
		}else if(data[0].equals("SubsSkuDetails")){
			ExecuteSkuDetails(1, data);
		}else if(data[0].equals("DownloadObb")){
		}else if(data[0].equals("QueryInventoryPurchase")){
			// The inventory query runs only when GameRoleLoginType is 2, and always as a
			// non-resume query.
			if(Brasaria_Statics.GameRoleLoginType == 2){
				QueryPurchase(false);
			}
		}else if(data[0].equals("CheckGooglePreRegistrationCode")){
			checkGooglePreRegistrationCode(data[1]);
		}else if(data[0].equals("ConsumeGooglePreRegistrationCode")){
			consumeGooglePreRegistrationCode(data[1], data[2], data[3], data[4], data[5], data[6]);
		}else if(data[0].equals("CheckGooglePromotionCode")){
			// Extend params are optional here: with only a deliver URL they default to "".
			if(data.length<=2){
				checkGooglePromotionCode(data[1], "");
			}else{
				checkGooglePromotionCode(data[1], data[2]);
			}
		}else if(data[0].equals("CheckGooglePointsCode")){
			checkGooglePointsCode(data[1], data[2]);
		}else if(data[0].equals("CheckGoogleEapCode")){
			checkGoogleEapCode(data[1], data[2]);
		}
		return null;
	}
	
	/**
	 * Only logs when no intent data arrives; it starts nothing.
	 */
	public void onActivityResultBrasariaPay(int requestCode, int resultCode,
			Intent data){
		if(data!=null && !Brasaria_Statics.IsNull(data.toString())){
		}else{
			Logs.i("msg", "Brasaria_Google_Charging onActivityResultBrasariaPay null");
		}
	}
	
	
	
	/**
	 * Saves the deliver URL and extend params. If the last query found a gift-card purchase, it
	 * takes that purchase's product as mGooglePromotionId and shows the redeem dialog (10005).
	 * With none found, nothing is reported back.
	 */
	private void checkGooglePromotionCode(String deliverUrl, String extendParams){
		try {
			Logs.i("info", "googleplay checkGooglePromotionCode giftCardCodeList ="+giftCardCodeList.toString());
			mPromotionDeliverUrl = deliverUrl;
			mGiftCardExtendParams = extendParams;
			if(giftCardCodeList != null && giftCardCodeList.size()>0){
				mGooglePromotionId = giftCardCodeList.get(0).getProducts().get(0);
				mHandler.sendEmptyMessage(10005);
			}
		} catch (Exception e) {
			Logs.i("info", "googleplay checkGooglePromotionCode e ="+e);
		}
	}
	
	/**
	 * Same as checkGooglePromotionCode for points, setting mGooglePointsId and showing the 10008
	 * tip.
	 */
	private void checkGooglePointsCode(String deliverUrl, String extendParams){
		try {
			Logs.i("info", "googleplay checkGooglePointsCode pointsCodeList ="+pointsCodeList.toString());
			mPointsCodeDeliverUrl = deliverUrl;
			mPointsExtendParams = extendParams;
			if(pointsCodeList != null && pointsCodeList.size()>0){
				mGooglePointsId = pointsCodeList.get(0).getProducts().get(0);
				mHandler.sendEmptyMessage(10008);
			}
		} catch (Exception e) {
			Logs.i("info", "googleplay checkGooglePointsCode e ="+e);
		}
	}
	
	/**
	 * Same as checkGooglePromotionCode for eap, setting mGoogleEapId and showing the 10009 tip.
	 */
	private void checkGoogleEapCode(String deliverUrl, String extendParams){
		try {
			Logs.i("info", "googleplay checkGoogleEapCode eapCodeList ="+eapCodeList.toString());
			mEapCodeDeliverUrl = deliverUrl;
			mEapExtendParams = extendParams;
			if(eapCodeList != null && eapCodeList.size()>0){
				mGoogleEapId = eapCodeList.get(0).getProducts().get(0);
				mHandler.sendEmptyMessage(10009);
			}
		} catch (Exception e) {
			Logs.i("info", "googleplay checkGoogleEapCode e ="+e);
		}
	}
	
	/**
	 * Runs on the UI thread after the dialog is confirmed. It gives the first gift-card purchase
	 * with mGooglePromotionId to handlePurchase with an empty ssid and flag "0", which routes it
	 * to verifyGooglePromotionCode.
	 */
	private void consumeGooglePromotionCode(){
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable(){
			public void run() {  
				try {
					Logs.i("info", "googleplay consumeGooglePromotionCode promotionCodeList ="+promotionCodeList.toString());
					if(giftCardCodeList != null && giftCardCodeList.size()>0){
						for(Purchase purchase:giftCardCodeList){
							String product_id = purchase.getProducts().get(0);
							if(product_id.equals(mGooglePromotionId)){
								handlePurchase("", purchase, 0, "0");
								return;
							}
						}
					}
				} catch (Exception e) {
					Logs.i("info", "googleplay consumeGooglePromotionCode e ="+e);
				}
			}});
	}
	
	/**
	 * Points version: handlePurchase routes the purchase with mGooglePointsId to
	 * verifyGooglePointsCode.
	 */
	private void consumeGooglePointsCode(){
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable(){
			public void run() {  
				try {
					Logs.i("info", "googleplay consumeGooglePointsCode pointsCodeList ="+promotionCodeList.toString());
					if(pointsCodeList != null && pointsCodeList.size()>0){
						for(Purchase purchase:pointsCodeList){
							String product_id = purchase.getProducts().get(0);
							if(product_id.equals(mGooglePointsId)){
								handlePurchase("", purchase, 0, "0");
								return;
							}
						}
					}
				} catch (Exception e) {
					Logs.i("info", "googleplay consumeGooglePointsCode e ="+e);
				}
			}});
	}
	
	/**
	 * Eap version: handlePurchase routes the purchase with mGoogleEapId to verifyGoogleEapCode.
	 */
	private void consumeGoogleEapCode(){
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable(){
			public void run() {  
				try {
					Logs.i("info", "googleplay consumeGoogleEapCode eapCodeList ="+eapCodeList.toString());
					if(eapCodeList != null && eapCodeList.size()>0){
						for(Purchase purchase:eapCodeList){
							String product_id = purchase.getProducts().get(0);
							if(product_id.equals(mGoogleEapId)){
								handlePurchase("", purchase, 0, "0");
								return;
							}
						}
					}
				} catch (Exception e) {
					Logs.i("info", "googleplay consumeGoogleEapCode e ="+e);
				}
			}});
	}
	
	/**
	 * Sends the purchase to the redemption service with role and server from mGameInfo. The sign
	 * input starts with "|" because ssid is empty: order "G1", state 1 and product "p" give
	 * "|G1|1|p|null".
	 */
	private void verifyGooglePromotionCode(Purchase purchase){
		String Sign = "";
		Sign=DK_CreateMD5.Create_MD5("|"+purchase.getOrderId()+"|"+purchase.getPurchaseState()+"|"+purchase.getProducts().get(0)+"|null");
		JSONObject data = new JSONObject();
		try {
			data.put("ssid", "");
			data.put("result", purchase.getPurchaseState());
			data.put("other_ssid", purchase.getOrderId());
			data.put("goodid", purchase.getProducts().get(0));
			data.put("sign", Sign);
			data.put("purchase_Info", purchase.getOriginalJson());
			data.put("purchase_sign", purchase.getSignature());
			data.put("price", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mRoleId = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId();
		mRoleName = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName();
		mGameServerId = Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId();
		mExtendParams = mGiftCardExtendParams;
		
		Logs.i("msg", "google verifyGooglePromotionCode data ="+data);
		
		Brasaria_Google_PromotionCode_Net mPromotionCode_Net = new Brasaria_Google_PromotionCode_Net(Brasaria_Entry_Model.mActivity);
		mPromotionCode_Net.start_verifyPromotionCode(mGooglePromotionId,mRoleId, mRoleName, mGameServerId, data, mExtendParams, mPromotionDeliverUrl, new Brasaria_Google_PromotionCode_Net.GetPromotionCodeInfo_Listener() {
			@Override
			public void start() {
				// The loading indicator is shown when the request starts and stopped first thing
				// in the result callback, before any branch.
				Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
						"brasaria_tip_loading"), false);
			}
			@Override
			public void GetCodeInfo_Res(int status, int code, JSONObject res) {
				try {
				Brasaria_Loading.stop_Loading();
				Logs.i("msg", "google verifyGooglePromotionCode status ="+status+", code="+code+", res="+res.toString());
				// Only code 21000 together with status 0 counts as success (10006). Any other
				// answer, or an exception such as a null res, shows the failure tip (10007).
				if(code == 21000 && status == 0){
					mHandler.sendEmptyMessage(10006);
				}else{
					mHandler.sendEmptyMessage(10007);
				}
				} catch (Exception e) {
					Logs.i("msg", "google verifyGooglePromotionCode e ="+e);
					mHandler.sendEmptyMessage(10007);
				}
			}
		});
	}
	
	/**
	 * Same request for points, using mPointsExtendParams and mPointsCodeDeliverUrl. The outcome
	 * goes to the game as CheckGooglePointsCode "1" or "0" rather than as a dialog.
	 */
	private void verifyGooglePointsCode(Purchase purchase){
		String Sign = "";
		Sign=DK_CreateMD5.Create_MD5("|"+purchase.getOrderId()+"|"+purchase.getPurchaseState()+"|"+purchase.getProducts().get(0)+"|null");
		JSONObject data = new JSONObject();
		try {
			data.put("ssid", "");
			data.put("result", purchase.getPurchaseState());
			data.put("other_ssid", purchase.getOrderId());
			data.put("goodid", purchase.getProducts().get(0));
			data.put("sign", Sign);
			data.put("purchase_Info", purchase.getOriginalJson());
			data.put("purchase_sign", purchase.getSignature());
			data.put("price", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mRoleId = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId();
		mRoleName = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName();
		mGameServerId = Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId();
		mExtendParams = mPointsExtendParams;
		
		Logs.i("msg", "google verifyGooglePointsCode data ="+data);
		
		Brasaria_Google_PointsCode_Net mPromotionCode_Net = new Brasaria_Google_PointsCode_Net(Brasaria_Entry_Model.mActivity);
		mPromotionCode_Net.start_verifyPointsCode(mGooglePointsId,mRoleId, mRoleName, mGameServerId, data, mExtendParams, mPointsCodeDeliverUrl, new Brasaria_Google_PointsCode_Net.GetPointsCodeInfo_Listener() {
			@Override
			public void start() {
				Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
						"brasaria_tip_loading"), false);
			}
			@Override
			public void GetCodeInfo_Res(int status, int code, JSONObject res) {
				try {
				Brasaria_Loading.stop_Loading();
				Logs.i("msg", "google verifyGooglePointsCode status ="+status+", code="+code+", res="+res.toString());
				if(code == 21000 && status == 0){
					if(Brasaria_Statics.mSpreadsCallBack != null){
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGooglePointsCode", "1");
					}
				}else{
					if(Brasaria_Statics.mSpreadsCallBack != null){
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGooglePointsCode", "0");
					}
				}
				} catch (Exception e) {
					Logs.i("msg", "google verifyGooglePointsCode e ="+e);
					if(Brasaria_Statics.mSpreadsCallBack != null){
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGooglePointsCode", "0");
					}
				}
			}
		});
	}
	
	/**
	 * Uses the same Brasaria_Google_PointsCode_Net request as points, with the eap id, params and
	 * deliver URL. The outcome goes out as CheckGoogleEapCode "1" or "0".
	 */
	private void verifyGoogleEapCode(Purchase purchase){
		String Sign = "";
		Sign=DK_CreateMD5.Create_MD5("|"+purchase.getOrderId()+"|"+purchase.getPurchaseState()+"|"+purchase.getProducts().get(0)+"|null");
		JSONObject data = new JSONObject();
		try {
			data.put("ssid", "");
			data.put("result", purchase.getPurchaseState());
			data.put("other_ssid", purchase.getOrderId());
			data.put("goodid", purchase.getProducts().get(0));
			data.put("sign", Sign);
			data.put("purchase_Info", purchase.getOriginalJson());
			data.put("purchase_sign", purchase.getSignature());
			data.put("price", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mRoleId = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId();
		mRoleName = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName();
		mGameServerId = Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId();
		mExtendParams = mEapExtendParams;
		
		Logs.i("msg", "google verifyGoogleEapCode data ="+data);
		
		Brasaria_Google_PointsCode_Net mPromotionCode_Net = new Brasaria_Google_PointsCode_Net(Brasaria_Entry_Model.mActivity);
		mPromotionCode_Net.start_verifyPointsCode(mGoogleEapId,mRoleId, mRoleName, mGameServerId, data, mExtendParams, mEapCodeDeliverUrl, new Brasaria_Google_PointsCode_Net.GetPointsCodeInfo_Listener() {
			@Override
			public void start() {
				Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
						"brasaria_tip_loading"), false);
			}
			@Override
			public void GetCodeInfo_Res(int status, int code, JSONObject res) {
				try {
				Brasaria_Loading.stop_Loading();
				Logs.i("msg", "google verifyGoogleEapCode status ="+status+", code="+code+", res="+res.toString());
				if(code == 21000 && status == 0){
					if(Brasaria_Statics.mSpreadsCallBack != null){
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGoogleEapCode", "1");
					}
				}else{
					if(Brasaria_Statics.mSpreadsCallBack != null){
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGoogleEapCode", "0");
					}
				}
				} catch (Exception e) {
					Logs.i("msg", "google verifyGoogleEapCode e ="+e);
					if(Brasaria_Statics.mSpreadsCallBack != null){
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGoogleEapCode", "0");
					}
				}
			}
		});
	}
	
	
	/**
	 * Looks for an owned one-time purchase of the given product. On the first match it stores the
	 * purchase in packageCodeList and reports "1". A null or failed result reports "0". An OK
	 * result with no purchases, or with no match, reports nothing.
	 */
	private void checkGooglePreRegistrationCode(final String preRegistrationId){
		Logs.i("msg", "google checkGooglePreRegistrationCode preRegistrationId="+preRegistrationId);
		billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult result,
					List<Purchase> purchases) {
				if(result == null){
					if(Brasaria_Statics.mSpreadsCallBack != null){
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGooglePreRegistrationCode", "0");
					}
				}else{
					if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
						if(purchases.size() > 0){
							Logs.i("msg", "google checkGooglePreRegistrationCode purchaseSize="+purchases);
							// The list is cleared only when purchases came back, so an empty
							// result keeps the previous entry.
							packageCodeList.clear();
                			for (Purchase purchase : purchases) {
                				String productId = purchase.getProducts().get(0);
                				Logs.i("msg", "google checkGooglePreRegistrationCode, purchase == "+purchase);
                				if(preRegistrationId.equals(productId)){
                					packageCodeList.add(purchase);
                					if(Brasaria_Statics.mSpreadsCallBack != null){
										Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGooglePreRegistrationCode", "1");
									}
                					break;
                				}
							}
                		}
					}else{
						if(Brasaria_Statics.mSpreadsCallBack != null){
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGooglePreRegistrationCode", "0");
						}
					}
				}
			}
		});
	}
	
	/**
	 * Runs on the UI thread. It saves the redemption values, then hands the matching stored
	 * purchase to handlePurchase, which routes it by mPreRegistrationId to
	 * verifyGooglePreRegistrationCode. If no stored purchase matches, or the search throws, it
	 * reports "0".
	 */
	private void consumeGooglePreRegistrationCode(final String preRegistrationId, final String roleId, final String roleName, final String gameServerId, final String deliverUrl, final String extendParams){
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable(){
			public void run() {  
				Logs.i("info", "googleplay consumeGooglePreRegistrationCode preRegistrationId ="+preRegistrationId+", roleId ="+roleId+", roleName ="+roleName
						+", gameServerId ="+gameServerId+", deliverUrl ="+deliverUrl+", extendParams ="+extendParams);
				// These must be set before handlePurchase, because both the routing test and the
				// verify request read them.
				mPreRegistrationId = preRegistrationId;
				mRoleId = roleId;
				mRoleName = roleName;
				mGameServerId = gameServerId;
				mDeliverUrl = deliverUrl;
				mExtendParams = extendParams;
				try {
					Logs.i("info", "googleplay consumeGooglePreRegistrationCode packageCodeList ="+packageCodeList.toString());
					if(packageCodeList != null && packageCodeList.size()>0){
						for(Purchase purchase:packageCodeList){
							String product_id = purchase.getProducts().get(0);
							if(product_id.equals(preRegistrationId)){
								handlePurchase("", purchase, 0, "0");
								return;
							}
						}
					}
				} catch (Exception e) {
					Logs.i("info", "googleplay consumeGooglePreRegistrationCode e ="+e);
				}
				if(Brasaria_Statics.mSpreadsCallBack != null){
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ConsumeGooglePreRegistrationCode", "0");
				}
			}});
	}
	
	/**
	 * Sends the pre-registration purchase with the values saved by
	 * consumeGooglePreRegistrationCode. Code 21000 with status 0 reports
	 * ConsumeGooglePreRegistrationCode "1"; anything else, or an exception, reports "0".
	 */
	private void verifyGooglePreRegistrationCode(Purchase purchase){
		String Sign = "";
		Sign=DK_CreateMD5.Create_MD5("|"+purchase.getOrderId()+"|"+purchase.getPurchaseState()+"|"+purchase.getProducts().get(0)+"|null");
		JSONObject data = new JSONObject();
		try {
			data.put("ssid", "");
			data.put("result", purchase.getPurchaseState());
			data.put("other_ssid", purchase.getOrderId());
			data.put("goodid", purchase.getProducts().get(0));
			data.put("sign", Sign);
			data.put("purchase_Info", purchase.getOriginalJson());
			data.put("purchase_sign", purchase.getSignature());
			data.put("price", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		Logs.i("msg", "google verifyGooglePreRegistrationCode data ="+data);
			
		Brasaria_Google_PreRegistrationCode_Net mPreRegistrationCode_Net = new Brasaria_Google_PreRegistrationCode_Net(Brasaria_Entry_Model.mActivity);
		mPreRegistrationCode_Net.start_verifyPreRegistrationCode(mPreRegistrationId, mRoleId, mRoleName, mGameServerId, data, mExtendParams, mDeliverUrl, new Brasaria_Google_PreRegistrationCode_Net.GetCodeInfo_Listener() {
			@Override
			public void start() {
				Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
						"brasaria_tip_loading"), false);
			}
			@Override
			public void GetCodeInfo_Res(int status, int code, JSONObject res) {
				try {
				Brasaria_Loading.stop_Loading();
				Logs.i("msg", "google PreRegistrationCode status ="+status+", code="+code+", res="+res.toString());
				if(code == 21000 && status == 0){
					if(Brasaria_Statics.mSpreadsCallBack != null){
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ConsumeGooglePreRegistrationCode", "1");
					}
				}else{
					if(Brasaria_Statics.mSpreadsCallBack != null){
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ConsumeGooglePreRegistrationCode", "0");
					}
				}
				} catch (Exception e) {
					Logs.i("msg", "google PreRegistrationCode e ="+e);
					if(Brasaria_Statics.mSpreadsCallBack != null){
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ConsumeGooglePreRegistrationCode", "0");
					}
				}
			}
		});
	}
	
	/**
	 * Runs the catalog lookup on a new thread; any exception there is swallowed without a reply to
	 * the game.
	 */
	private void ExecuteSkuDetails(final int skutype, final String... params){
		 new Thread()  
	        {  
	            public void run() {  
	                try {  
	                	getSkuDetails(skutype, params);
	                } catch (Exception e) { 
	                }  
	            }  
	        }.start(); 
	}
	
	
	/**
	 * Makes the same API choice as querySkuDetailsAndPay for catalog lookups.
	 */
	private void getSkuDetails(int skuType, String... value){
		BillingResult billingResult = billingClient.isFeatureSupported("fff");
		if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			getNewSkuDetails(skuType, value);
		}else{
			getOldSkuDetails(skuType, value);
		}
	}

	/**
	 * Builds one query for all given ids of one type and sends exactly one message to iapHandler:
	 * the JSON array on success, a failure flag otherwise. For example, ids "a" and "b" where only
	 * "a" exists give arg2 0 and obj "[{"productId":"a",...}]".
	 */
	private void getNewSkuDetails(int skuType, String... value){
		List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
		String skutype = "inapp";
		if (skuType == 1) {
			skutype = "subs";
		}
		// One Message carries the reply; arg1 records the type so iapHandler picks the SkuDetails
		// or SubsSkuDetails tag.
		Message msg = new Message();
		if(skuType == 0){
			msg.arg1 = 0;
		}else{
			msg.arg1 = 1;
		}
		try {
			sku_list = null;
			sku_list = new JSONArray();
			for(String sku:value){
				productList.add(QueryProductDetailsParams.Product.newBuilder()
						.setProductId(sku)
						.setProductType(skutype)
						.build());
			}

			QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

			// With no client, failure is reported at once instead of querying.
			if(billingClient == null){
				msg.arg2 = 1;
				iapHandler.sendMessage(msg);
			}else{
				billingClient.queryProductDetailsAsync(
						params,
						new ProductDetailsResponseListener() {
							@Override
							public void onProductDetailsResponse(BillingResult billingResult,
																				 List<ProductDetails> productDetailsList) {
								try {
									Logs.i("msg", "getNewSkuDetails queryProductDetailsAsync, ResponseCode == "+billingResult.getResponseCode());
									if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
										for(ProductDetails productDetails:productDetailsList){
											JSONObject suk_tem = new JSONObject();
											String price = "";
											String PriceCurrencyCode = "";
											String Description = "";
											String Type = "";
											long priceAmountMicros = 0;
											String Title = "";

											Type = productDetails.getProductType();
											String sku = productDetails.getProductId();

											if(Type.equals("inapp")){
												price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
												PriceCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
												priceAmountMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
											}else{
												price = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
												PriceCurrencyCode = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
												priceAmountMicros = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
											}
											Description = productDetails.getDescription();
											Title = productDetails.getTitle();
											suk_tem.put("productId", sku);
											suk_tem.put("price", price);
											suk_tem.put("priceAmountMicros", priceAmountMicros);
											suk_tem.put("title", Title);
											suk_tem.put("type", Type);
											suk_tem.put("priceCurrencyCode", PriceCurrencyCode);
											suk_tem.put("description", Description);
											sku_list.put(suk_tem);
										}
										// An OK result with an empty list still counts as success
										// and sends "[]".
										msg.arg2 = 0;
										msg.obj = sku_list.toString();
										iapHandler.sendMessage(msg);
									} else {
										Logs.i("info", "getNewSkuDetails responseList = null ");
										msg.arg2 = 1;
										iapHandler.sendMessage(msg);
									}
								} catch (Exception e) {
									Logs.i("msg", "google getNewSkuDetails e ="+e);
									msg.arg2 = 1;
									iapHandler.sendMessage(msg);
								}
							}
						}
				);

			}
		} catch (Exception e) {
			Logs.e("msg", "getNewSkuDetails e ="+e);
			msg.arg2 = 1;
			iapHandler.sendMessage(msg);
		}
	}

	/**
	 * Older-API counterpart of getNewSkuDetails, using the same message and JSON shape.
	 */
	private void getOldSkuDetails(int skuType, String... value){
		List<String> skuList = new ArrayList<> ();
		Message msg = new Message();
		if(skuType == 0){
			msg.arg1 = 0;
		}else{
			msg.arg1 = 1;
		}
		try {
			sku_list = null;
			sku_list = new JSONArray();
			for(String sku:value){
				skuList.add(sku);
			}
			SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

			String skutype = "inapp";
			if(skuType == 1){
				skutype = "subs";
			}
			params.setSkusList(skuList).setType(skutype);
			if(billingClient == null){
				msg.arg2 = 1;
				iapHandler.sendMessage(msg);
			}else{
				billingClient.querySkuDetailsAsync(params.build(),
						new SkuDetailsResponseListener() {
							@Override
							public void onSkuDetailsResponse(BillingResult billingResult,
																							 List<SkuDetails> skuDetailsList) {
								try {
									Logs.i("msg", "getSkuDetails onSkuDetailsResponse, ResponseCode == "+billingResult.getResponseCode());
									if ((billingResult != null && (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)&& skuDetailsList !=null)) {
										for(SkuDetails skuDetails:skuDetailsList){
											JSONObject suk_tem = new JSONObject();
											suk_tem.put("productId", skuDetails.getSku());
											suk_tem.put("price", skuDetails.getPrice());
											suk_tem.put("priceAmountMicros", skuDetails.getPriceAmountMicros());
											suk_tem.put("title", skuDetails.getTitle());
											suk_tem.put("type", skuDetails.getType());
											suk_tem.put("priceCurrencyCode", skuDetails.getPriceCurrencyCode());
											suk_tem.put("description", skuDetails.getDescription());
											sku_list.put(suk_tem);
										}
										msg.arg2 = 0;
										msg.obj = sku_list.toString();
										iapHandler.sendMessage(msg);
									}else{
										Logs.i("info", "getSkuDetails responseList = null ");
										msg.arg2 = 1;
										iapHandler.sendMessage(msg);
									}
								} catch (Exception e) {
									Logs.i("msg", "google getSkuDetails e ="+e);
									msg.arg2 = 1;
									iapHandler.sendMessage(msg);
								}
							}
						});
			}
		} catch (Exception e) {
			Logs.e("msg", "getSkuDetails e ="+e);
			msg.arg2 = 1;
			iapHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * Runs the check request on the worker thread and wraps the outcome with flag, Google order
	 * id, SDK order id and skuType so Result can act on it. An empty reply is retried once against
	 * the second billing URL, with the path chosen as in server_check. A reply that is still empty
	 * is logged as PayGoogleFail.
	 */
	private String GetData(String url, String data,String flag, String ssid, String brasaria_ssid, String skuType){
		JSONObject mapres = new JSONObject();
		String res = null;
		try {
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
			res = go_http.Get_HttpString(url, data, false, true, Brasaria_Statics.getHeader(),0);
			if(Brasaria_Statics.IsNull(res)){
				// With no second billing URL there is no retry.
				if(Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url2() != null){
            		String url2 = "";
            		if(skuType.equals("1")){
            			url2 = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url2() + SubApp_Url;
            		}else if(skuType.equals("0")){
            			if(Brasaria_Statics.IsNull(brasaria_ssid)){
            				url2 = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url2() + App_NoOrder_Url;
            			}else{
            				url2 = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url2() + App_Url;
            			}
            		}
            		Logs.i("msg", "Brasaria_Google_Charging GetData getBilling_Url2 ="+Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url2());
            		Logs.i("msg", "Brasaria_Google_Charging GetData url2 ="+url2);
                    go_http = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
					res = go_http.Get_HttpString(url2, data, false, true, Brasaria_Statics.getHeader(),0);
					if(Brasaria_Statics.IsNull(res)){
						try {
							JSONObject mJsonObject = new JSONObject();
							mJsonObject.put("message", "google charging server check is null");
							mJsonObject.put("errorUrl", go_http.URL);
							mJsonObject.put("errorMsg", go_http.errorMsg);
							mJsonObject.put("errorCode", go_http.mErrorCode);
							mJsonObject.put("loginUUID", Brasaria_Statics.loginUUID);
							mJsonObject.put("payUUID", Brasaria_Statics.payUUID);
							HashMap<String, Object> logValue = new HashMap<String, Object>();
							logValue.put("eventKey", "PayGoogleFail");
							logValue.put("eventParams", mJsonObject.toString());
							Brasaria_Entry
							.getInstance(Brasaria_Entry_Model.mActivity)
							.Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
            	}
			}

			if(res == null){
				try {
					JSONObject mJsonObject = new JSONObject();
					mJsonObject.put("message", "google charging server check is null");
					mJsonObject.put("errorUrl", go_http.URL);
					mJsonObject.put("errorMsg", go_http.errorMsg);
					mJsonObject.put("errorCode", go_http.mErrorCode);
					mJsonObject.put("loginUUID", Brasaria_Statics.loginUUID);
					mJsonObject.put("payUUID", Brasaria_Statics.payUUID);
					HashMap<String, Object> logValue = new HashMap<String, Object>();
					logValue.put("eventKey", "PayGoogleFail");
					logValue.put("eventParams", mJsonObject.toString());
					Brasaria_Entry
					.getInstance(Brasaria_Entry_Model.mActivity)
					.Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
				} catch (Exception e) {
					Logs.e("msg", "Brasaria_Google_Charging, GetData is error, e == "+e);
				}
			}
	 		
		} catch (Exception e) {
			Logs.e("msg", "Brasaria_Google_Charging, GetData is error, e == "+e);
		}
	 	try {
			mapres.put("flag", flag);
			mapres.put("ssid", ssid);
			mapres.put("brasaria_ssid", brasaria_ssid);
			mapres.put("skuType", skuType);
			// An empty reply stores "" under res, and a reply that is not JSON throws before res
			// is stored. In both cases Result finds no res object and treats it as a missing
			// reply.
			mapres.put("res", (res == null)?"":new JSONObject(res));
		} catch (JSONException e) {
			Logs.e("msg", "Brasaria_Google_Charging, GetData create result json is error, e == "+e);
		}
	 	
	    return mapres.toString();
	}
	
	
	/**
	 * Any reply whose res object has a result field counts as delivered. resultCode "22102" shows
	 * the tip (10004); otherwise flag "1" reports success (10000). The purchase is then consumed
	 * (skuType "0") or acknowledged. No res object means fail 102 (10001) for flag "1". A res
	 * object without result does nothing, so the purchase stays owned for a later query.
	 */
	private void Result(String json, Purchase purchase){
		Logs.i("msg", "Server Check Result, json == "+json.toString());
		JSONObject data = null;
		String flag = "0";
		String skuType = "0";
		String brasaria_ssid = null;
		try {
			JSONObject mapres = new JSONObject(json);
			flag = mapres.getString("flag");
			brasaria_ssid = mapres.getString("brasaria_ssid");
			skuType = mapres.getString("skuType");
			data = mapres.getJSONObject("res");
		} catch (JSONException e1) {
			Logs.e("msg", "Server Check Result, get json params res is error, e1 == "+e1);
		}
		
		if (data == null) {
			if(flag.equals("1")){
				mHandler.sendEmptyMessage(10001);
			}
			return;
		}

		String result = null;
		String resultCode = null;
		try {
			result = data.getString("result");
			if(data.has("resultCode")){
				resultCode = data.getString("resultCode");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(result != null){
			// Only the presence of result matters; its value is never compared.
			if (!Brasaria_Statics.IsNull(resultCode) && resultCode.equals("22102")) {
				mHandler.sendEmptyMessage(10004);
			} else {
				if(flag.equals("1")){
					mHandler.sendEmptyMessage(10000);
				}
			}
			// skuType travels as a string through GetData, so "0" is compared rather than the int.
			if(skuType.equals("0")){
				googleBillingConsumeAsync(brasaria_ssid, flag, purchase);
			}else{
				googleBillingAcknowledgePurchase(brasaria_ssid, flag, purchase);
			}
		}
	}

	/**
	 * Consuming ends ownership so the product can be bought again. This runs after Result has
	 * posted its outcome; a failed consume is logged and, for flag "1", also reported as -4.
	 */
	private void googleBillingConsumeAsync(final String ssid, final String flag, final Purchase purchase){
		if (purchase != null) {
			ConsumeParams mConsumeParams = ConsumeParams.newBuilder()
					.setPurchaseToken(purchase.getPurchaseToken()).build();

			billingClient.consumeAsync(mConsumeParams,
					new ConsumeResponseListener() {

						@Override
						public void onConsumeResponse(
								BillingResult paramBillingResult,
								String purchaseToken) {
							if (paramBillingResult.getResponseCode() == 0) {


								Logs.i("msg", "Brasaria_Google_Charging, handlePurchase onConsumeResponse success, brasaria_order == "+ssid);
							} else {
								sendSdkPayLogs("handlePurchase onConsumeResponse fail code ="+paramBillingResult.getResponseCode(), ssid, paramBillingResult.getDebugMessage(), "");
								if(flag.equals("1")){
									Brasaria_Statics.PaymentFail(-4);
								}
							}

						}

					});
		}
	}

	/**
	 * Acknowledges a subscription that is not yet acknowledged. Failures, and subscriptions
	 * already acknowledged, report -4 for flag "1".
	 */
	private void googleBillingAcknowledgePurchase(final String ssid, final String flag, final Purchase purchase){
		if (purchase != null) {
			if (!purchase.isAcknowledged()) {
				AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
				billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
					@Override
					public void onAcknowledgePurchaseResponse(BillingResult paramBillingResult) {
						Logs.i("msg", "Brasaria_Google_Charging, handlePurchase onAcknowledgePurchaseResponse ResponseCode == "+paramBillingResult.getResponseCode()+", brasaria_order == "+ssid);
						if (paramBillingResult.getResponseCode() != 0) {
							sendSdkPayLogs("handlePurchase onAcknowledge PurchaseResponse fail code ="+paramBillingResult.getResponseCode(), ssid, paramBillingResult.getDebugMessage(), "");
							if(flag.equals("1")){
								Brasaria_Statics.PaymentFail(-4);
							}
						}
					}
				});
			} else {
				Logs.i("msg", "Brasaria_Google_Charging handlePurchase getPurchaseState is isAcknowledged...");
				if(flag.equals("1")){
					Brasaria_Statics.PaymentFail(-4);
				}
			}
		}
	}
	
	/**
	 * Sends one analytics event with category "118" and type "sdk-act". An empty orderId falls
	 * back to the current charge info's order id, and propId is added whenever charge info exists.
	 * An empty eventKey becomes PayGoogleFail. Exceptions are caught and logged.
	 */
	private void sendSdkPayLogs(String logMsg, String orderId, String errorMsg, String eventKey){
		try {
			JSONObject mJsonObject = new JSONObject();
			if(!Brasaria_Statics.IsNull(logMsg)){
				mJsonObject.put("message", logMsg);
			}
			if(!Brasaria_Statics.IsNull(orderId)){
				mJsonObject.put("orderId", orderId);
			}else{
				if(Brasaria_Entry_Model.getInstance().mChargeInfo != null){
					mJsonObject.put("orderId", Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
        		}
			}
			if(Brasaria_Entry_Model.getInstance().mChargeInfo != null){
				mJsonObject.put("propId", Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
			}
			if(!Brasaria_Statics.IsNull(errorMsg)){
				mJsonObject.put("errormessage", errorMsg);
			}
			HashMap<String, Object> logValue = new HashMap<String, Object>();
			if(!Brasaria_Statics.IsNull(eventKey)){
				logValue.put("eventKey", eventKey);
			}else{
				eventKey = "PayGoogleFail";
				logValue.put("eventKey", eventKey);
			}
			mJsonObject.put("loginUUID", Brasaria_Statics.loginUUID);
			mJsonObject.put("payUUID", Brasaria_Statics.payUUID);
			logValue.put("eventParams", mJsonObject.toString());
			Logs.i("msg", "sendSdkPayLogs message ="+logMsg+", eventKey ="+eventKey);
			Brasaria_Entry
			.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog(
					"118", "sdk-act", logValue);
		} catch (Exception e) {
			Logs.e("info", "google sendSdkPayLogs e ="+e);
		}
	}
	
	/**
	 * Checks Play purchase signatures: an X.509-encoded RSA public key in Base64 verifies a
	 * SHA1withRSA signature over the purchase's original JSON.
	 */
	class Security {
		private static final String TAG = "IABUtil/Security";

		private static final String KEY_FACTORY_ALGORITHM = "RSA";
		private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

		/**
		 * Empty data, key or signature returns false without parsing. A key that cannot be parsed
		 * throws IOException, which verifyValidSignature turns into false.
		 */
		public boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
			if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
				Logs.i(TAG, "Purchase verification failed: missing data.");
				return false;
			}

			PublicKey key = generatePublicKey(base64PublicKey);
			return verify(key, signedData, signature);
		}

		/**
		 * A missing RSA provider is rethrown unchecked; a malformed key spec becomes IOException
		 * with the cause in its message.
		 */
		public PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
			try {
				byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
				KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
				return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			} catch (InvalidKeySpecException e) {
				String msg = "Invalid key specification: " + e;
				Logs.i(TAG, msg);
				throw new IOException(msg);
			}
		}

		/**
		 * Returns true only when the decoded signature verifies over the bytes of signedData. Bad
		 * Base64, an invalid key or a signature error all return false.
		 */
		public boolean verify(PublicKey publicKey, String signedData, String signature) {
			byte[] signatureBytes;
			try {
				signatureBytes = Base64.decode(signature, Base64.DEFAULT);
			} catch (IllegalArgumentException e) {
				Logs.i(TAG, "Base64 decoding failed.");
				return false;
			}
			try {
				Signature signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM);
				signatureAlgorithm.initVerify(publicKey);
				signatureAlgorithm.update(signedData.getBytes());
				if (!signatureAlgorithm.verify(signatureBytes)) {
					Logs.i(TAG, "Signature verification failed.");
					return false;
				}
				return true;
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			} catch (InvalidKeyException e) {
				Logs.i(TAG, "Invalid key specification.");
			} catch (SignatureException e) {
				Logs.i(TAG, "Signature exception.");
			}
			return false;
		}
	}
	
}
