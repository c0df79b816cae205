/*
 * Holds fixed channel data: a package and class name that together name Brasaria_FBPlay_Charging,
 * plus version strings; instance getters return the first three.
 */
package brasaria.android.channels.Info;

public class Brasaria_Channels_Info {
	private static final String PackageName = "brasaria.android.channels.FB_Play";
	private static final String ClassName = "Brasaria_FBPlay_Charging";
	public static final String CHANNELS_VER = "10146.026";
	public static final String Other_VER = "V16.2.0";

	public String getPackageName() {
		return PackageName;
	}

	public String getClassName() {
		return ClassName;
	}

	public String getChannelsVer() {
		return CHANNELS_VER;
	}

}
