/*
 * Builds the Retrofit instance by pulling a Gson converter factory, an RxJava2 call adapter
 * factory and an OkHttpClient from their providers and passing them to createRetrofit on the
 * network module. The dependencies are held as providers and resolved only inside get(), so
 * constructing this class creates nothing.
 */
package app.di;

import javax.inject.Provider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitProvider implements Factory {
	public final ApiServiceFactory networkModule;

	public final Provider<GsonConverterFactory> gsonConverterFactory;

	public final Provider<RxJava2CallAdapterFactory> podApi;

	public final Provider<OkHttpClient> okHttpClient;

	public RetrofitProvider(ApiServiceFactory networkModule,
	                        Provider<GsonConverterFactory> gsonConverterFactory,
	                        Provider<RxJava2CallAdapterFactory> podApi,
	                        Provider<OkHttpClient> okHttpClient) {
		this.networkModule = networkModule;
		this.gsonConverterFactory = gsonConverterFactory;
		this.podApi = podApi;
		this.okHttpClient = okHttpClient;
	}

	@Override
	public Object get() {
		// Arguments are evaluated left to right, so the converter factory is obtained first, then
		// the call adapter, then the client; with cached providers each is created on its first
		// request here.
		Retrofit reference = this.networkModule.createRetrofit(
				gsonConverterFactory.get(),
				podApi.get(),
				okHttpClient.get());
		// A null Retrofit throws NullPointerException here instead of reaching the service
		// providers.
		Preconditions.checkNotNull(reference, "Cannot return null from a non-@Nullable @Provides "
		               + "method");
		return reference;
	}
}
