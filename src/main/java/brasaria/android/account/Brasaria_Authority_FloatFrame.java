/*
 * Shows one label with the user name at the top centre of an activity's content view and removes
 * it after SHOW_MS. A singleton keeps the current label, so Show and Close always remove the
 * previous one first.
 */
package brasaria.android.account;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** After a login, a small frame at the top of the game's screen names the user for a few seconds. */
public class Brasaria_Authority_FloatFrame {
	/**
	 * In milliseconds.
	 */
	private static final int SHOW_MS = 3000;
	private static Brasaria_Authority_FloatFrame mInstance;
	private TextView mFrame;

	public static synchronized Brasaria_Authority_FloatFrame getInstance() {
		if (mInstance == null)
			mInstance = new Brasaria_Authority_FloatFrame();
		return mInstance;
	}

	public void Show(Activity activity, String userName) {
		// Removes any earlier label so that only one is ever on screen.
		Close();
		final TextView frame = new TextView(activity);
		frame.setText(userName);
		frame.setTextColor(Color.WHITE);
		frame.setBackgroundColor(0xCC1E88E5);
		frame.setPadding(24, 12, 24, 12);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(frame, lp);
		mFrame = frame;
		frame.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The identity check stops a delayed close from an earlier label from removing a
				// newer label shown since.
				if (mFrame == frame)
					Close();
			}
		}, SHOW_MS);
	}

	public void Close() {
		// The parent check covers a label that has already left its view tree.
		if (mFrame != null && mFrame.getParent() != null)
			((ViewGroup) mFrame.getParent()).removeView(mFrame);
		mFrame = null;
	}
}
