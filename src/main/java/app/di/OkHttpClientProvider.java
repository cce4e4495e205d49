/*
 * Obtains the OkHttpClient from the network module's createOkHttpClient and throws
 * NullPointerException if it returns null.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class OkHttpClientProvider implements Factory {
	public final ApiServiceFactory networkModule;

	public OkHttpClientProvider(ApiServiceFactory networkModule) {
		this.networkModule = networkModule;
	}

	@Override
	public Object get() {
		// DaggerAppComponent wraps this provider, so one client is made and reused by Retrofit.
		OkHttpClient reference = this.networkModule.createOkHttpClient();
		Preconditions.checkNotNull(reference, "Cannot return null from a non-@Nullable @Provides "
		               + "method");
		return reference;
	}
}
