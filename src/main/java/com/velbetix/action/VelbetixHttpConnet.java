/*
 * Sends HTTP GET requests through Apache HttpClient and offers a static connectivity check. Each
 * request call builds a new DefaultHttpClient with its own timeouts and sends url and jsondata
 * joined as one address. connectToURL records the status in responseCode; connectToURLForImage
 * hands the raw response back. The install and event classes call checkInternetConnection before
 * starting their network threads.
 */
package com.velbetix.action;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class VelbetixHttpConnet {
	/**
	 * Written to responseCode when execute yields no response object.
	 */
	public static short ERROR_CODE_CANNOT_CONNECT_SERVER = 1002;
	/**
	 * Stays -1 until connectToURL gets a response. After that it keeps the last status across
	 * calls on the same instance, and an exception leaves it unchanged.
	 */
	public short responseCode = -1;
	
	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, for example in airplane mode, which counts as offline.
		NetworkInfo netInfo = conManager.getActiveNetworkInfo();

		if (netInfo != null) {
			boolean connected = netInfo.isConnected();
			return (connected);
		} else {
			return false;
		}

	}

	/**
	 * Returns the body text, or null on an I/O or state error or an address that is no valid URI.
	 * Connect and read timeouts are 30 s each.
	 */
	public String connectToURL(String url, String jsondata) {
		String returnValue = null;

		try {
			String finalUrl = (url + jsondata).replaceAll(" ", "%20");
			HttpGet httpReq = new HttpGet(finalUrl);
			HttpParams httpParameters = new BasicHttpParams();

			int timeoutConnection = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);

			HttpResponse resp = httpclient.execute(httpReq);

			if(resp != null){
				responseCode = (short)resp.getStatusLine().getStatusCode();
				// The body is read for every status, error codes included, so callers must check
				// responseCode to tell failures apart.
				returnValue = EntityUtils.toString(resp.getEntity());
			}
			else{
				responseCode = ERROR_CODE_CANNOT_CONNECT_SERVER ;
			}
		} catch (IOException e){
			Log.v("HTTPCONNET", "IOException = " + e);
		} catch (IllegalStateException e){
			Log.v("HTTPCONNET", "IllegalStateException = " + e);
		} catch (IllegalArgumentException e){
			Log.v("HTTPCONNET", "IllegalArgumentException = " + e);
		} 

		return returnValue;
	}
	
	/**
	 * Returns the response with its entity unread, or null on any exception, so the caller must
	 * consume the entity. The connect timeout is 15 s here and the read timeout 30 s, and
	 * responseCode is not updated.
	 */
	public HttpResponse connectToURLForImage(String url, String jsondata) {
		HttpResponse resp = null;
		try {
			String finalUrl = (url + jsondata).replaceAll(" ", "%20");
			HttpGet httpReq = new HttpGet(finalUrl);
			HttpParams httpParameters = new BasicHttpParams();

			int timeoutConnection = 15000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);

			resp = httpclient.execute(httpReq);
		} catch (Exception e) {
			System.out.println("Exception: " + e.toString());
		}

		return resp;
	}
}
