/*
 * Obtains the Gson converter factory from the network module's createGsonConverterFactory and
 * throws NullPointerException if the module returns null.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.converter.gson.GsonConverterFactory;

public final class GsonConverterFactoryProvider implements Factory {
	public final ApiServiceFactory networkModule;

	public GsonConverterFactoryProvider(ApiServiceFactory networkModule) {
		this.networkModule = networkModule;
	}

	@Override
	public Object get() {
		// Runs on every get(); DaggerAppComponent wraps this provider so the factory is made once.
		GsonConverterFactory reference = this.networkModule.createGsonConverterFactory();
		Preconditions.checkNotNull(reference, "Cannot return null from a non-@Nullable @Provides "
		               + "method");
		return reference;
	}
}
