package brasaria.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** A toast that shows itself, from any thread. */
public class Brasaria_Toast {

	public static void makeText(final Context context, final String text, final int duration) {
		// It posts even when already on the main thread, so the toast appears only after the
		// current message ends.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}
}
