/*
 * Fetches the advertising id by binding directly to the Play services advertising-id service and
 * making one raw binder call. getIdInfo refuses the main thread, binds, and waits on a latch that
 * the connection callback releases once it has stored the binder. It hands that binder to readId
 * and unbinds in a finally block, whether the read succeeds or throws. readId writes the interface
 * token, makes call code 1, rethrows any exception the service reported, and returns the string it
 * sent back, which IdInfo wraps.
 */
package app.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reads the advertising id straight from Google Play services' advertising-id service, for when
 * the Play services client can't answer.
 */
public class IdProvider {
	private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String SERVICE_PACKAGE = "com.google.android.gms";
	private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
	private static final int TRANSACTION_GET_ID = 1;
	private static final long BIND_TIMEOUT_SECONDS = 10;

	public static class IdInfo {
		private final String id;

		IdInfo(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	/**
	 * Blocks until the service answers, so it throws on the main thread, where the connection
	 * callback would never come. Also throws when the bind fails or no binder comes in time.
	 */
	public static IdInfo getIdInfo(Context context) throws Exception {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Can not be called in main thread!");
		}
		// One-element array so the anonymous callback can hand the binder back to this thread;
		// storing it before countDown lets the waiting thread see it once await returns.
		final IBinder[] binder = new IBinder[1];
		final CountDownLatch connected = new CountDownLatch(1);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				binder[0] = service;
				connected.countDown();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IOException("advertising id service bind failed");
		}
		try {
			// A timeout and a connection that delivered a null binder both end here, and the
			// finally block still unbinds.
			if (!connected.await(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS) || binder[0] == null) {
				throw new TimeoutException("no advertising id service binder in time");
			}
			return new IdInfo(readId(binder[0]));
		} finally {
			context.unbindService(connection);
		}
	}

	private static String readId(IBinder binder) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_DESCRIPTOR);
			// Flags 0 makes a synchronous call, so reply is filled by the time transact returns.
			binder.transact(TRANSACTION_GET_ID, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
