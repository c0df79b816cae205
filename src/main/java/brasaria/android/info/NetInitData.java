/*
 * Holds the settings from the server's initialisation response: billing, statistics, user and
 * heartbeat URLs, feature switches, share and protocol details. praseToBaseInfo parses the JSON
 * text and fills the fields through the setters, and callers then read them through the getters.
 * Fields a response does not mention keep their defaults or earlier values, so one instance may
 * mix values from several parses. Parsing never fills VisitVector; it changes only through
 * setVisitVector.
 */
package brasaria.android.info;

import java.util.Vector;

import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

//网络初始化数据
public class NetInitData {

	//计费参数
	private String Billing_Url;
	private String Billing_Url2;
	//统计参数
	private String Statistics_url;
	//注册登录参数
	private String User_url;
	private String Res;
	private String Heartbeat_url;
	private String Heartbeat_time;
	private String MobileSwitch;
	private String EmailSwitch;
	/**
	 * Stays "0" until a response carries initLogOPen.
	 */
	private String LogSwitch = "0";
	
	private String GscFrontUrl;
	
	/**
	 * Once a 1200 response sets this true, parsing never clears it, and it also lets later parses
	 * of any status fill the fields.
	 */
	private boolean TipExitGame = false;
	private String TipExitGameText;
	
	private Vector<Visit> VisitVector;
	
	/**
	 * Stays -1 unless a response has initIosAdvertisment.
	 */
	private int AdOpen = -1; //广告位开关
	
	private int initLoginAndRegistType = 0;
	/**
	 * Both bind switches start true, and only a response value of "0" turns them off.
	 */
	private boolean forceOtherBindSwitch = true;
    private boolean forceBindSwitch = true;
    /**分享链接**/
    private String initShare_Url;
    /**用户协议Url**/
    private String protocolUrl;
    /**用户协议版本号**/
    private String protocolVer;
    /**Ip地区 **/
    private String ipRegionName;
    
 	public String getBilling_Url() {
		return Billing_Url;
	}

	public void setBilling_Url(String billing_Url) {
		Billing_Url = billing_Url;
	}
	
	public String getBilling_Url2() {
		return Billing_Url2;
	}
	
	public void setBilling_Url2(String billing_Url2) {
		Billing_Url2 = billing_Url2;
	}

	public String getStatistics_url() {
		return Statistics_url;
	}

	public void setStatistics_url(String statistics_url) {
		Statistics_url = statistics_url;
	}

	public String getUser_url() {
		return User_url;
	}

	public void setUser_url(String user_url) {
		User_url = user_url;
	}

	public String getHeartbeat_time() {
		return Heartbeat_time;
	}

	public void setHeartbeat_time(String heartbeat_time) {
		Heartbeat_time = heartbeat_time;
	}

	public String getHeartbeat_url() {
		return Heartbeat_url;
	}

	public void setHeartbeat_url(String heartbeat_url) {
		Heartbeat_url = heartbeat_url;
	}

	public String getMobileSwitch() {
		return MobileSwitch;
	}

	public void setMobileSwitch(String mobileSwitch) {
		MobileSwitch = mobileSwitch;
	}
	
	public String getEmailSwitch() {
		return EmailSwitch;
	}

	public void setEmailSwitch(String emailSwitch) {
		EmailSwitch = emailSwitch;
	}

	public Vector<Visit> getVisitVector() {
		return VisitVector;
	}
	
	public void setVisitVector(Vector<Visit> visitVector) {
		VisitVector = visitVector;
	}
	
	public void setInitLoginAndRegistType(int initLoginAndRegistType) {
		this.initLoginAndRegistType = initLoginAndRegistType;
	}
	public int getInitLoginAndRegistType() {
		return initLoginAndRegistType;
	}
	public void setRes(String res) {
		Res = res;
	}
	
	public String getRes() {
		return Res;
	}
	
	public void setLogSwitch(String logSwitch) {
		LogSwitch = logSwitch;
	}
	
	public String getLogSwitch() {
		return LogSwitch;
	}
	public void setTipExitGame(boolean tipExitGame) {
		TipExitGame = tipExitGame;
	}
	
	public boolean getTipExitGame() {
		return TipExitGame;
	}
	
	public void setTipExitGameText(String tipExitGameText) {
		TipExitGameText = tipExitGameText;
	}
	
	public String getTipExitGameText() {
		return TipExitGameText;
	}
	
	public void setAdOpen(int adOpen) {
		AdOpen = adOpen;
	}
	
	public int getAdOpen() {
		return AdOpen;
	}
	public boolean isForceOtherBindSwitch() {
		return forceOtherBindSwitch;
	}

	public void setForceOtherBindSwitch(boolean forceOtherBindSwitch) {
		this.forceOtherBindSwitch = forceOtherBindSwitch;
	}
	
	public boolean isForceBindSwitch() {
		return forceBindSwitch;
	}
	
	public void setForceBindSwitch(boolean forceBindSwitch) {
		this.forceBindSwitch = forceBindSwitch;
	}
	
	public String getProtocolUrl() {
		return protocolUrl;
	}

	public void setProtocolUrl(String protocolUrl) {
		this.protocolUrl = protocolUrl;
	}
	public String getProtocolVer() {
		return protocolVer;
	}

	public void setProtocolVer(String protocolVer) {
		this.protocolVer = protocolVer;
	}

	public String getIpRegionName() {
        return ipRegionName;
    }

    public void setIpRegionName(String ipRegionName) {
        this.ipRegionName = ipRegionName;
    }

    public String getGscFrontUrl() {
		return GscFrontUrl;
	}

	public void setGscFrontUrl(String gscFrontUrl) {
		GscFrontUrl = gscFrontUrl;
	}

	public String getInitShareUrl() {
		return initShare_Url;
	}

	public void setInitShareUrl(String initShare_Url) {
		this.initShare_Url = initShare_Url;
	}

	/**
	 * Returns true only when every required key was read. The required keys are status and reset
	 * at the top, initBilling.url, initStatistics.url, and the initUser keys url, initHeartbeat,
	 * heartbeatUrl and mobileSwitch. A missing required key, a non-numeric login type or a
	 * non-integer adOpen throws, is logged and gives false. Setters that ran before the failing
	 * key keep their new values.
	 */
	public boolean praseToBaseInfo(String data) {
		boolean ret = false;
		try {
			JSONObject jsonObject = new JSONObject(data);
			String status = jsonObject.getString("status");
			String reset = jsonObject.getString("reset");
			// status "1" with reset "1200" turns on the exit tip with the desc text, and the
			// condition below then still parses the rest of the response.
			if("1".equals(status) && "1200".equals(reset)){
				setTipExitGame(true);
				setTipExitGameText(jsonObject.getString("desc"));
			}
			// Only status "0" with reset "1000", or a tip flag set now or by an earlier call,
			// reaches the parsing. For example, status "0" with reset "1001" on a fresh instance
			// returns false and changes nothing.
			if(("0".equals(status) && "1000".equals(reset)) || TipExitGame ){ 
				JSONObject jsonBilling = jsonObject.getJSONObject("initBilling");
				setBilling_Url(jsonBilling.getString("url"));
				// url2 is optional; when it is absent, the previous value remains, which is null
				// on a new instance.
				if(jsonBilling.has("url2")){
					setBilling_Url2(jsonBilling.getString("url2"));
				}
				 
				JSONObject jsonStatistics =jsonObject.getJSONObject("initStatistics");
				setStatistics_url(jsonStatistics.getString("url"));
				 
				JSONObject jsonUser=jsonObject.getJSONObject("initUser");
				setUser_url(jsonUser.getString("url"));
				setHeartbeat_time(jsonUser.getString("initHeartbeat"));
				setHeartbeat_url(jsonUser.getString("heartbeatUrl"));
				if(jsonUser.has("emailSwitch")){
					setEmailSwitch(jsonUser.getString("emailSwitch"));
				}
				 
				setMobileSwitch(jsonUser.getString("mobileSwitch"));
				if(jsonObject.has("initGscFront")){
					 JSONObject jsonGscFron=jsonObject.getJSONObject("initGscFront");
					 setGscFrontUrl(jsonGscFron.getString("url"));
				}
				if(jsonObject.has("initShare")) {
					JSONObject jsonInitShare = jsonObject.getJSONObject("initShare");
					setInitShareUrl(jsonInitShare.getString("url"));
				}
				if(jsonObject.has("initUserProtocol")){
					JSONObject jsonInitUserProtocol = jsonObject.getJSONObject("initUserProtocol");
					setProtocolUrl(jsonInitUserProtocol.getString("protocolUrl"));
					setProtocolVer(jsonInitUserProtocol.getString("protocolVer"));
				}
				if(jsonObject.has("initLoginAndRegistType")){
				    // The type is held as a string inside its own object and is parsed to an int
				    // here, so {"type":"2"} gives 2.
				    setInitLoginAndRegistType(Integer.parseInt(jsonObject.getJSONObject("initLoginAndRegistType").getString("type")));
				}
				// 直接从接口读取,若无gameInfo字段，提供默认资源
				if(jsonObject.has("gameInfo")) {// 检查服务器是否返回资源文件
					NetInitData.this.setRes(jsonObject.getString("gameInfo"));
				} else {
					// Without gameInfo, a fixed built-in value is stored, so Res is set on every
					// parse that gets this far.
					NetInitData.this.setRes("C77F3080820ED95B136FCE2DFE7EF088CCD80ECC2730B0A4F84FFA720E36184914F76CBD64338BA38AC5BF60840888CE8E19CAF00F132D43");
				}
				if(jsonObject.has("initLogOPen")){
					setLogSwitch(jsonObject.getJSONObject("initLogOPen").getString("logOpen"));
				}
				//广告位开关
				if(jsonObject.has("initIosAdvertisment")){
					JSONObject jsonAdv = jsonObject.getJSONObject("initIosAdvertisment");
					setAdOpen(jsonAdv.getInt("adOpen"));
					
				}
				
				//是否强制跳绑定UI 0: 不强制跳 其他: 强制跳
	 
				if(jsonObject.has("forceBindUIShowSwitch")){
					// Only the exact string "0" gives false; any other value, such as "1" or "",
					// gives true.
					if(jsonObject.getString("forceBindUIShowSwitch").equals("0")){
						setForceBindSwitch(false);
					}else{
						setForceBindSwitch(true);
					}
				
				}
				//是否强制跳第三方绑定UI 0: 不强制跳 其他: 强制跳
				if(jsonObject.has("forceOtherPlatformUserBindUIShowSwitch")){
					if(jsonObject.getString("forceOtherPlatformUserBindUIShowSwitch").equals("0")){
						setForceOtherBindSwitch(false);
					}else{
						setForceOtherBindSwitch(true);
					}
				}
				//IP地区
				if(jsonObject.has("ipRegionName")){
				    setIpRegionName(jsonObject.getString("ipRegionName"));
				}
				ret = true ;
			}
		} catch (Exception e) {
			// Failure is reported only through the false return value and is not rethrown.
			e.printStackTrace();
			Logs.i("info", "praseToBaseInfo is error, e == " + e);
		}
		return ret;
	}
	
	/**
	 * A non-static inner class, so creating a Visit needs an enclosing NetInitData instance.
	 */
	public class Visit{
		public String url;
		public String tag;
	}
	
}
