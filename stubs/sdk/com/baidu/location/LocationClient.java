// Stand-in for the Baidu location SDK: no positioning, no network. start() hands the registered listener one fix,
// posted to the main thread. The fix comes from a setting: the Java system property "ka.location.city"
// (e.g. "上海市") gives a network fix (BDLocation.TypeNetWorkLocation) in that city; unset or empty = no fix
// could be made (another type, no city).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private static final String CITY_PROPERTY = "ka.location.city";

	private BDLocationListener listener;

	public LocationClient(Context context) {
	}

	/**
	 * Keeps only the last listener registered; the Baidu client keeps every listener.
	 */
	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	/**
	 * The option is ignored here; the Baidu client applies it.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		String city = System.getProperty(CITY_PROPERTY);
		final BDLocation location = (city == null || city.length() == 0)
				? new BDLocation(BDLocation.TYPE_NONE, null)
				: new BDLocation(BDLocation.TypeNetWorkLocation, city);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	/**
	 * Nothing runs between fixes here, so there is nothing to stop.
	 */
	public void stop() {
	}

	/**
	 * The fix asked for is the one start() hands out.
	 */
	public void requestLocation() {
	}
}
