package app.di;

import android.app.Application;

import k.l.a.g0;

public class SdkModule {
	/**
	 * Builds the g0 instance from the application through g0.a.
	 */
	public g0 provideSdk(Application application) {
		return g0.a(application);
	}
}
