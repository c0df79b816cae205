/*
 * Sends HTTP or HTTPS requests through client proxy objects and returns the reply as a trimmed
 * UTF-8 string, as raw bytes, or as a file written to disk. Each call records its outcome in the
 * public mErrorCode field, and the string call also records it in errorMsg. The string call adds a
 * lookup path for a host name that cannot be resolved: it asks an HTTP DNS service for an IP,
 * keeps the answer in SharedPreferences for eight hours, and calls itself again with the IP in the
 * URL and the old host sent as the Host header. All three request methods add network-type headers
 * from getNetType. They share per-instance fields that each call overwrites, so read the error
 * fields right after a call returns.
 */
package brasaria.tools.android.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import brasaria.tools.android.logs.Logs;

/**
 * Each instance keeps one Context for network checks and the preference cache, plus the state of
 * its last request.
 */
public class Brasaria_Go_Http {
	public static final String VERSION = "1.0.2";
	public static final String TAG = "brasaria_http";
	/**
	 * Holds the last non-empty url given to Get_HttpString, with "&amp;" left in. The lookup path
	 * reads the host back from it. After a retry it holds the IP form of the URL.
	 */
	public String URL = "";
	/**
	 * Only Get_HttpString sets or clears this; the byte and file methods leave an older message in
	 * place.
	 */
	public String errorMsg = "";
	/**
	 * 0 means success. Otherwise it holds one of the private codes declared at the end of the
	 * class.
	 */
	public int mErrorCode = 0;	//错误代码
	/**
	 * Static and filled once by the first constructor call, as the text "true" or "false". Later
	 * instances reuse the value.
	 */
	public static String useHttpDns;
	/**
	 * 0 leaves the client's own timeout in place.
	 */
	private int TimeOut=0;
	
	/**
	 * Static and read only by Get_HttpString. It is applied after TimeOut, so it wins when both
	 * are non-zero.
	 */
	public static int TimeOutForGame = 0;
	
	/**
	 * Replaced on every Get_HttpString and downLoadFiles call; Get_HttpBytes uses its own local
	 * client instead.
	 */
	private Brasaria_Client client;
	private Brasaria_Client client_httpdns;
	private Context mContext;
	private String host_httpdns;
	private String url_httpdns;
	/**
	 * The last lookup reply body and the last lookup exception text. They are only copied into
	 * errorMsg, and they are never cleared, so they may come from an earlier lookup.
	 */
	private String responseData;
	private String exceptionMsg;
	
	public Brasaria_Go_Http(Context con){
		super();
		this.mContext = con;
		if(useHttpDns==null){
			try {
				ApplicationInfo info = con.getPackageManager().getApplicationInfo(con.getPackageName(), PackageManager.GET_META_DATA);
				// If the manifest has no meta-data bundle, metaData is null and the exception path
				// below sets "false".
				boolean use = info.metaData.getBoolean("ourpalmsdkdns", false);
				if(use){
	    			useHttpDns = "true";
	    		}else{
	    			useHttpDns = "false";
	    		}
			} catch (Exception e) {
				useHttpDns="false";
			}
			Logs.i("msg", "new Brasaria_Go_Http get useHttpDns == " + useHttpDns);
		}
	}

	/**
	 * Passing 0 turns the instance timeout off again.
	 */
	public void SetTimeOut(int _TimeOut){
		this.TimeOut = _TimeOut;
	}
	
	/**
	 * Filled by getNetType as a side effect. They keep their old values when no network is
	 * connected.
	 */
	private String _strTypeName = "";
	private String _strSubTypeName = "";
	
	/**
	 * post或者get到页面返回字符串
	 * @param url
	 * @param data
	 * @param des	未使用
	 * @param postparam		postparam - true, application/x-www-form-urlencoded - false, text/plain
	 * @param mapheader
	 * @param actionid
	 * @return		null - 出现错误
	 */
	@SuppressLint("DefaultLocale")
	public String Get_HttpString(String url,String data,boolean des,boolean postparam,HashMap<String,String>mapheader,int actionid){
		// Errors from the previous request are cleared so that a success leaves 0 and an empty
		// message.
		mErrorCode = 0;
		errorMsg = "";
		if (url == null || url.equals("")) {
			mErrorCode = Brasaria_Go_Http.mErrorUrl;
			Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == "+mErrorCode + ", url == " + url);
			errorMsg = "url is null";
			return null;
		}
		else
		{
			URL = url;
		}
		
		if(data != null)
		{
			Logs.i(TAG, "*********************Go_HttpConnect data********************");
			Logs.i(TAG, data);
			Logs.i(TAG, "************************************************************");
		}
		String ResponseStr = null;
		
		// Turns "&amp;" into "&" in the request URL. The URL field keeps the text as passed in.
		url = url.replaceAll("&amp;", "&");
		
		//http与https分别处理 
		if(url.toUpperCase().startsWith("HTTPS"))
		{
			client = new Brasaria_SSLClientProxy_ex();
		}
		else
		{
			client = new Brasaria_ClientProxy();		 	
		}
		
		client.update(url);	//url

		// A non-null body, even an empty one, makes a POST. Only null selects GET.
		if (data != null)
		{
			try {
				client.setPostValue(data.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				mErrorCode = Brasaria_Go_Http.mErrorUnsupportedEncoding;
				errorMsg = e1.toString();
				Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == "+mErrorCode);
				return null;
			}
			
			if(postparam)
			{
				client.setHeader("Content-Type", "application/x-www-form-urlencoded");
			}
			else
			{
				client.setHeader("Content-Type", "text/plain");
			}
		} 
		else 
		{
			client.SetGet();
		}
		
		// Caller headers are set first, and the three network headers follow them.
		if(mapheader!=null&&mapheader.size()>0){
			Set<String>set = mapheader.keySet();
			Iterator<String>ite = set.iterator();
			while(ite.hasNext()){
				String key = ite.next();
				client.setHeader(key, mapheader.get(key));
			}
		}
		// getNetType must run before the next two lines, because it fills the two name fields they
		// send.
		client.setHeader("workNetType", getNetType(mContext));
		client.setHeader("netWorkTypeName", _strTypeName);
		client.setHeader("networkSubType", _strSubTypeName);
		
		if(TimeOut!=0){
			Logs.i(TAG, "go_http, TimeOut == "+TimeOut);
			client.SetTimeOut(TimeOut);
		}
		
		if(Brasaria_Go_Http.TimeOutForGame!=0)
		{	//游戏设置的超时
			Logs.i(TAG, "go_http, TimeOutForGame == "+Brasaria_Go_Http.TimeOutForGame);
			client.SetTimeOut(Brasaria_Go_Http.TimeOutForGame);
		}
		
		// Both fields are set only by the lookup path, for the one retry to the looked-up address:
		// that request sends this Host header, and they are cleared for the requests after it.
		if(host_httpdns!=null&&url_httpdns!=null){
			Logs.i(TAG, "go_http, setheader host_httpdns == "+host_httpdns);
			client.setHeader("Host", host_httpdns);
			host_httpdns = url_httpdns = null;
		}
		
		byte[] Response = null;
		try
		{
			Response = client.call();
		} 
		catch (UnknownHostException e) 
		{	//域名异常
			mErrorCode = Brasaria_Go_Http.mErrorUnknownHost;
			errorMsg = e.toString();
			Logs.e("msg", "e == "+e);
			client.isClose();
		}
		catch (SocketTimeoutException e)
		{	//访问超时
			mErrorCode = Brasaria_Go_Http.mErrorTimeOut;
			errorMsg = e.toString();
			Logs.e("msg", "e == "+e);
			client.isClose();
		}
		catch (IOException e) 
		{
			mErrorCode = Brasaria_Go_Http.mErrorIO;
			errorMsg = e.toString();
			Logs.e("msg", "e == "+e);
			client.isClose();
		} 
		catch (Exception e) 
		{
			mErrorCode = Brasaria_Go_Http.mErrorOther;
			errorMsg = e.toString();
			Logs.e("msg", "e == "+e);
			client.isClose();
		}
		
		// Every failure returns null. Only an unknown host with the lookup turned on goes on to
		// the retry below.
		if(mErrorCode != 0)
		{	//错误处理,返回null
			Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == "+mErrorCode + ", url == " + url);
			if(mErrorCode == mErrorUnknownHost && "true".equals(useHttpDns)){
				try {	//域名异常,通过httpdns获取ip后重试
					String hosturl = URL.replaceAll("&amp;", "&");
					String head = "http://";
					if(hosturl.toUpperCase().startsWith("HTTP://")){
						hosturl = hosturl.substring("HTTP://".length());
					}else if(hosturl.toUpperCase().startsWith("HTTPS://")){
						hosturl = hosturl.substring("HTTPS://".length());
						head = "https://";
					}
					// With no slash, indexOf gives -1 and the host takes the whole rest. A slash
					// at position 0 gets the same treatment, which leaves the path empty.
					int index = hosturl.indexOf("/");
					if(index<=0)
						index = hosturl.length();
					host_httpdns = hosturl.substring(0,index );//域名
					url_httpdns = hosturl.substring(index);//完整的域名后的路径
					String localhostipinfo = gethostipinfo(mContext, host_httpdns);
					String ip;
					Log.i("msg", "gethostipinfo, info == "+localhostipinfo);
					// The cached entry is "ip,millis". A malformed entry throws during parsing,
					// and the catch below turns that into mErrorGetIp.
					if(localhostipinfo!=null){
						String [] infos = localhostipinfo.split(",");
						long lastgettime = Long.parseLong(infos[1]);
						// 8*60*60*1000 = 28,800,000 ms, so an entry older than eight hours is
						// fetched again and anything newer is reused.
						if(System.currentTimeMillis()-lastgettime>8*60*60*1000){
							Log.i("msg", "getipfrom httpdns");
							ip = getip(host_httpdns);
						}else{
							Log.i("msg", "getipfrom local");
							ip = infos[0];
						}
					}else{
						Log.i("msg", "getipfrom httpdns");
						ip = getip(host_httpdns);
					}
					
					if(ipCheck(ip)){
						String url_ip = head+ip+url_httpdns;
						// The nested call sees host_httpdns set, sends it as Host, and clears both
						// fields. Its return value and error fields become this call's result.
						ResponseStr = Get_HttpString(url_ip, data, des, postparam, mapheader, actionid);
						return ResponseStr;
					}else{
						mErrorCode = mErrorGetIp;
						errorMsg = "httpsdns get ip is error, host_httpdns == " + host_httpdns + ", URL == " + URL + ", IP == "+ip
								 + ", getlocalhostipinfo == " + localhostipinfo + ", timestamp == " +  System.currentTimeMillis() 
								 + ", responseData == " + responseData + ", exceptionMsg == " + exceptionMsg;
						// Both fields are cleared on failure so that the next request does not
						// send a stale Host header.
						host_httpdns = url_httpdns = null;
						return null;
					}
				} catch (Exception e2) {
					mErrorCode = mErrorGetIp;
					errorMsg = e2.toString();
					host_httpdns = url_httpdns = null;
					return null;
				}
			}else{	//访问错误
				return null;
			}
		}
		else
		{	//字符串转码
			// When the client returns null without throwing, the method returns null while
			// mErrorCode stays 0.
			if (Response != null) {
				try {
					ResponseStr = new String(Response,"UTF-8").trim();
				} catch (UnsupportedEncodingException e) {
					mErrorCode = mErrorUnsupportedEncoding;	
					errorMsg = e.toString();
					Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == "+mErrorCode + ", url == " + url);
					return null;
				}
			}
		}
		
		if (ResponseStr != null)
		{
			Logs.i(TAG, "**************************Go_HttpConnect结果******************");
			Logs.i(TAG, ResponseStr);
			Logs.i(TAG, "**************************************************************");
		}
		
		return ResponseStr == null ? null : ResponseStr;
	}
	
	/**
	 * Returns the text before the first ";" of the reply, for example "a;b" gives "a", or null.
	 * The result may fail ipCheck, and the caller checks it again. Only a valid IP is saved to the
	 * cache, with the current time.
	 */
	private String getip(String host){
		String ip = null;
		// Besides null and empty, the literal texts "0" and "null" are also refused without any
		// request.
		if("0".equals(host)||"null".equals(host)||host==null||"".equals(host)){
			return null;
		}else{
			try {
				String dn = host;
				String httpdns_url = "https://119.29.29.99/d?token=YOUR_HTTPDNS_TOKEN&dn="+dn;
				Logs.i(TAG, "go_http, getip url = "+httpdns_url);
				client_httpdns = new Brasaria_SSLClientProxy_ex();
				client_httpdns.update(httpdns_url);
				client_httpdns.SetGet();
				client_httpdns.SetTimeOut(10000);
				byte[] data2 = client_httpdns.call();
				if(data2!=null){
					// Decoded with the platform default charset and not UTF-8, unlike the main
					// reply.
					String responsedata = new String(data2).trim();
					responseData = responsedata;
					if(responsedata.contains(";")){
						int loc = responsedata.indexOf(";");
						ip = responsedata.substring(0,loc);
					}else{
						ip = responsedata;
					}
					//检验ip合法性
					if(ipCheck(ip))
						savehostipinfo(mContext, dn, ip, System.currentTimeMillis());
				}
			} catch (Exception e) {
				exceptionMsg = e.toString();
			}
			Logs.i(TAG, "go_http getip, ip == "+ip);
			return ip;
		}
	}
	
	/**
	 * 
	 * @param url
	 * @param data
	 * @param des	未使用
	 * @param postparam
	 * @param mapheader
	 * @param actionid
	 * @return		null - 出现错误
	 */
	public byte[] Get_HttpBytes(String url,String data,boolean des,boolean postparam,HashMap<String,String>mapheader,int actionid)
	{
		mErrorCode = 0;
		if (null == url || url.equals(""))
		{
			mErrorCode = Brasaria_Go_Http.mErrorUrl;
			Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == "+mErrorCode);
			return null;
		}
		
		if(data != null)
		{
			Logs.i(TAG, "*********************Go_HttpConnect data********************");
			Logs.i(TAG, data);
			Logs.i(TAG, "************************************************************");
		}
		
		byte[] resultdata = null;
		// A local variable, so the shared client field stays untouched.
		Brasaria_ClientProxy client = new Brasaria_ClientProxy();
		String proxyhost = GetProxys();
		if (proxyhost != null)
			client.setProxy(proxyhost, 80);
		
		client.update(url);
		if (data != null)
		{
			try {
				client.setPostValue(data.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				mErrorCode = Brasaria_Go_Http.mErrorUnsupportedEncoding;
				Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == "+mErrorCode);
				return null;
			}
			if(postparam)
			{
				client.setHeader("Content-Type", "application/x-www-form-urlencoded");
			}
			else
			{
				client.setHeader("Content-Type", "text/plain");
			}
		} 
		else
		{
			client.SetGet();
		}
		
		if(mapheader!=null&&mapheader.size()>0){
			Set<String>set = mapheader.keySet();
			Iterator<String>ite = set.iterator();
			while(ite.hasNext()){
				String key = ite.next();
				client.setHeader(key, mapheader.get(key));
			}
		}
		client.setHeader("workNetType", getNetType(mContext));
		client.setHeader("netWorkTypeName", _strTypeName);
		client.setHeader("networkSubType", _strSubTypeName);
		
		if(TimeOut!=0){
			Logs.i(TAG, "go_http, TimeOut == "+TimeOut);
			client.SetTimeOut(TimeOut);
		}
		
		byte[] Response = null;
		try
		{
			Response = client.call();
		} 
		catch (UnknownHostException e) 
		{
			e.printStackTrace();
			mErrorCode = Brasaria_Go_Http.mErrorUnknownHost;
			client.isClose();
		}
		catch (SocketTimeoutException e)
		{
			e.printStackTrace();
			mErrorCode = Brasaria_Go_Http.mErrorTimeOut;
			client.isClose();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			mErrorCode = Brasaria_Go_Http.mErrorIO;
			client.isClose();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			mErrorCode = Brasaria_Go_Http.mErrorOther;
			client.isClose();
		}
		
		if(mErrorCode != 0)
		{
			Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == "+mErrorCode);
			resultdata = null;
		}
		else
		{
			resultdata = Response;
		}
		
		return resultdata;
	}
	
	@SuppressLint("DefaultLocale")
	public boolean downLoadFiles(String url,String data,boolean postparam,HashMap<String,String>mapheader,String filepath,@SuppressWarnings("unused") int actionid){
		
		boolean wstate = false;
		mErrorCode = 0;
		if (url == null || url.equals("")) {
			mErrorCode = Brasaria_Go_Http.mErrorUrl;
			Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == "+mErrorCode);
			return wstate;
		}
		
		if(data != null)
		{
			Logs.i(TAG, "*********************Go_HttpConnect data********************");
			Logs.i(TAG, url);
			Logs.i(TAG, data);
			Logs.i(TAG, "************************************************************");
		}
		
		//http与https分别处理 
		if(url.toUpperCase().startsWith("HTTPS"))
		{
			client = new Brasaria_SSLClientProxy_ex();
		}
		else
		{
			client = new Brasaria_ClientProxy();		 	
		}
		
		client.update(url);
		if (data != null)
		{
			try {
				client.setPostValue(data.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				mErrorCode = Brasaria_Go_Http.mErrorUnsupportedEncoding;
				Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == "+mErrorCode);
				return wstate;
			}
			if(postparam)
			{
				client.setHeader("Content-Type", "application/x-www-form-urlencoded");
			}
			else
			{
				// Unlike the other two methods, a non-form body here is labelled
				// application/octet-stream.
				client.setHeader("Content-Type", "application/octet-stream");
			}
		} 
		else
		{
			client.SetGet();
		}
		
		if(mapheader!=null&&mapheader.size()>0){
			Set<String>set = mapheader.keySet();
			Iterator<String>ite = set.iterator();
			while(ite.hasNext()){
				String key = ite.next();
				client.setHeader(key, mapheader.get(key));
			}
		}
		
		client.setHeader("workNetType", getNetType(mContext));
		client.setHeader("netWorkTypeName", _strTypeName);
		client.setHeader("networkSubType", _strSubTypeName);
		
		// TimeOutForGame is not applied to downloads.
		if(TimeOut!=0)
			client.SetTimeOut(TimeOut);
		
		try
		{
			client.call(filepath);
		} 
		catch (UnknownHostException e) 
		{
			e.printStackTrace();
			mErrorCode = Brasaria_Go_Http.mErrorUnknownHost;
			client.isClose();
		}
		catch (SocketTimeoutException e)
		{
			e.printStackTrace();
			mErrorCode = Brasaria_Go_Http.mErrorTimeOut;
			client.isClose();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			mErrorCode = Brasaria_Go_Http.mErrorIO;
			client.isClose();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			mErrorCode = Brasaria_Go_Http.mErrorOther;
			client.isClose();
		}
		
		if(mErrorCode != 0)
		{
			Logs.e(TAG, "Brasaria_Go_Http, mErrorCode == "+mErrorCode + ", url == " + url);
			wstate = false;
		}
		else
		{
			wstate = true;
		}
		
		return wstate;
	}
	
	private String GetProxys()
	{
		return null;
	}
	
	/**
	 * Returns "1" for Wi-Fi, "2" for mobile, and "0" for no context, no connection, or any other
	 * connected type. In that last case the subtype name is still recorded.
	 */
	private String getNetType(Context con){
		String NetWorkType = "0";	
		if(con==null){
			return NetWorkType;
		}
		ConnectivityManager cm = (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// When nothing is connected, _strTypeName and _strSubTypeName keep the values of an
			// earlier call.
			if((networkInfo!=null&&networkInfo.isConnected())){
				_strTypeName = networkInfo.getTypeName();
				Logs.i("msg", "_strTypeName == "+_strTypeName);
				if(networkInfo.getType()==ConnectivityManager.TYPE_WIFI){
					NetWorkType = "1";
					_strSubTypeName = "";
				}else if(networkInfo.getType()==ConnectivityManager.TYPE_MOBILE){
					NetWorkType = "2";
					_strSubTypeName = networkInfo.getSubtypeName();
				}else{
					_strSubTypeName = networkInfo.getSubtypeName();
				}
				Logs.i("msg", "_strSubTypeName == "+_strSubTypeName);
			}
		return NetWorkType;
	}
	
	/**
	 * Each host gets its own preferences file, named after the host, with one "info" entry of
	 * "ip,millis". commit writes it at once, before the method returns.
	 */
	private void savehostipinfo(Context con,String host,String ip,long time){
		SharedPreferences sp = con.getSharedPreferences(host, Context.MODE_PRIVATE);
		SharedPreferences.Editor spedit = sp.edit();
		spedit.putString("info", ip+","+time);
		spedit.commit();
	}
	
	/**
	 * Returns null when the host has never been cached.
	 */
	private String gethostipinfo(Context con,String host){
		SharedPreferences sp = con.getSharedPreferences(host, Context.MODE_PRIVATE);
		return sp.getString("info", null);
	}
	
	/**
	 * Accepts only four dotted decimal parts, each 0-255 with no leading zeros. The first part
	 * cannot be 0.
	 */
	private boolean ipCheck(String text) {
		//判断是否是合法的字符串ip
	  boolean flag = false;
	  if(text != null && !text.isEmpty()){
	    String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." 
	        + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." 
	        + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." 
	        + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
	    if(text.matches(regex)){
	      flag = true;
	    }
	  }
	  return flag;
	}
	
	/**
	 * mErrorGetIp comes only from the lookup path of Get_HttpString. mErrorOther covers any non-IO
	 * exception from the call.
	 */
	private final static int					mErrorUrl		= 1;							//url不正确
	private final static int					mErrorUnsupportedEncoding		= 2;									//编码不合法
	private final static int					mErrorUnknownHost		= 3;							//服务器不正确
	private final static int					mErrorIO	= 4;
	private final static int					mErrorTimeOut	= 5;								//超时
	private final static int					mErrorGetIp	= 6;								//无法获取正确的ip
	private final static int					mErrorOther		= 1000;									//其他错误
}
