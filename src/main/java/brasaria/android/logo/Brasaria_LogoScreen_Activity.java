package brasaria.android.logo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * The SDK's logo screen: shown over the game while it starts, it closes itself after a moment or
 * when the game closes it.
 */
public class Brasaria_LogoScreen_Activity extends Activity {
	private static final int SHOW_MS = 2000;
	private static Brasaria_LogoScreen_Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		TextView logo = new TextView(this);
		logo.setText(getApplicationInfo().loadLabel(getPackageManager()));
		logo.setTextColor(Color.WHITE);
		logo.setBackgroundColor(Color.BLACK);
		logo.setGravity(android.view.Gravity.CENTER);
		setContentView(logo);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, SHOW_MS);
	}

	@Override
	protected void onDestroy() {
		if (mActivity == this)
			mActivity = null;
		super.onDestroy();
	}

	public static void closeLogoActivity() {
		if (mActivity != null && !mActivity.isFinishing())
			mActivity.finish();
	}
}
