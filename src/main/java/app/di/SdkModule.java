package app.di;

import android.app.Application;

import com.polidea.rxandroidble2.RxBleClient;

public class SdkModule {
	/**
	 * Builds the RxBleClient instance from the application through RxBleClient.a.
	 */
	public RxBleClient provideSdk(Application application) {
		return RxBleClient.create(application);
	}
}
