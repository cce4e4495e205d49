/*
 * Creates the RxBleClient by handing the Application from its provider to SdkModule.provideSdk,
 * and rejects a null client.
 */
package app.di;

import javax.inject.Provider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.app.Application;

import com.polidea.rxandroidble2.RxBleClient;

public final class SdkProvider implements Factory {
	public final SdkModule sdkModule;

	public final Provider<Application> application;

	public SdkProvider(SdkModule sdkModule,
	                   Provider<Application> application) {
		this.sdkModule = sdkModule;
		this.application = application;
	}

	@Override
	public Object get() {
		// application.get() runs before provideSdk, so a null Application is already refused by
		// ApplicationProvider before reaching the module.
		RxBleClient reference = this.sdkModule.provideSdk(application.get());
		Preconditions.checkNotNull(reference, "Cannot return null from a non-@Nullable @Provides "
		               + "method");
		return reference;
	}
}
