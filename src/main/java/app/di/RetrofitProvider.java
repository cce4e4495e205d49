package app.di;

import p.y;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitProvider implements l.b.b {
	public final ApiServiceFactory networkModule;

	public final n.a.a<GsonConverterFactory> gsonConverterFactory;

	public final n.a.a<k.i.a.a.a.f_2> podApi;

	public final n.a.a<y> okHttpClient;

	public RetrofitProvider(ApiServiceFactory networkModule,
	                        n.a.a<GsonConverterFactory> gsonConverterFactory,
	                        n.a.a<k.i.a.a.a.f_2> podApi,
	                        n.a.a<y> okHttpClient) {
		this.networkModule = networkModule;
		this.gsonConverterFactory = gsonConverterFactory;
		this.podApi = podApi;
		this.okHttpClient = okHttpClient;
	}

	@Override
	public Object get() {
		// All three dependencies are fetched on every call to this get; a single instance depends
		// on how the caller wraps this provider.
		Retrofit reference = this.networkModule.createRetrofit(
				gsonConverterFactory.get(),
				podApi.get(),
				okHttpClient.get());
		k.h.b.q.e.a(reference, "Cannot return null from a non-@Nullable @Provides "
		               + "method");
		return reference;
	}
}
