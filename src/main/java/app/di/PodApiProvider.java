/*
 * Obtains the RxJava2 call adapter factory from createRxJavaCallAdapterFactory on the network
 * module, rejecting null.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class PodApiProvider implements Factory {
	public final ApiServiceFactory networkModule;

	public PodApiProvider(ApiServiceFactory networkModule) {
		this.networkModule = networkModule;
	}

	@Override
	public Object get() {
		// The result reaches RetrofitProvider through the podApi provider field of
		// DaggerAppComponent.
		RxJava2CallAdapterFactory reference = this.networkModule.createRxJavaCallAdapterFactory();
		Preconditions.checkNotNull(reference, "Cannot return null from a non-@Nullable @Provides "
		               + "method");
		return reference;
	}
}
