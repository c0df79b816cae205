package brasaria.android.pay;

import android.content.Context;

/** Looks resources up by name, so the SDK's code needs no R class of the game. */
public class Brasaria_GetResId {

	/** The id of the named resource of the given type ("string", "layout", "id", ...), or 0. */
	public static int GetId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String GetString(Context context, String name) {
		return context.getString(GetId(context, name, "string"));
	}
}
