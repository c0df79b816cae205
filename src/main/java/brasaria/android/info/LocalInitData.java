package brasaria.android.info;

//本地初始化数据 (brasaria.cfg)
public class LocalInitData {
	public String serviceId;
	public String channelId;
	public String deviceGroupId;
	public String localeId;
	/** Init addresses, tried in order. */
	public String[] initUrl = new String[] { "" };
	public String gscUrl;
}
