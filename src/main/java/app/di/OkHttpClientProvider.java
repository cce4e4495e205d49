package app.di;

import p.y;

public final class OkHttpClientProvider implements l.b.b {
	public final ApiServiceFactory networkModule;

	public OkHttpClientProvider(ApiServiceFactory networkModule) {
		this.networkModule = networkModule;
	}

	@Override
	public Object get() {
		// A null client from the factory fails here instead of inside Retrofit.
		y reference = this.networkModule.createOkHttpClient();
		k.h.b.q.e.a(reference, "Cannot return null from a non-@Nullable @Provides "
		               + "method");
		return reference;
	}
}
