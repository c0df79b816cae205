/*
 * Binds to the advertising-id service, waits for its binder, makes one raw binder call and reads
 * the id string from the reply. The connection callback passes the binder through a one-slot
 * queue, so the calling thread blocks in poll while the binding completes elsewhere. Once
 * bindService has succeeded, the outer finally unbinds on every path: success, timeout or a
 * failing call.
 */
package brasaria.tools.android.phoneinfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from Play services' identifier service. Blocking: call it off
 * the main thread. Throws when Play services is missing or does not answer.
 */
public class Brasaria_AdvertisingIdClient {

	public static final class AdInfo {
		private final String id;

		AdInfo(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		// Throws NameNotFoundException when that package is not installed, which ends the call
		// before any binding is tried.
		context.getPackageManager().getPackageInfo("com.android.vending", 0);
		final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<IBinder>(1);
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				if (service != null)
					queue.offer(service);
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
			throw new IOException("advertising id service not available");
		try {
			// Waits at most ten seconds; null here means the callback never delivered a binder.
			IBinder binder = queue.poll(10, TimeUnit.SECONDS);
			if (binder == null)
				throw new IOException("advertising id service did not answer");
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				binder.transact(1, data, reply, 0);
				// Throws any exception the service wrote into the reply, because it comes before
				// the result in the parcel and has to be read first.
				reply.readException();
				return new AdInfo(reply.readString());
			} finally {
				reply.recycle();
				data.recycle();
			}
		} finally {
			context.unbindService(connection);
		}
	}
}
