package app.di;

import retrofit2.converter.gson.GsonConverterFactory;

public final class GsonConverterFactoryProvider implements l.b.b {
	public final ApiServiceFactory networkModule;

	public GsonConverterFactoryProvider(ApiServiceFactory networkModule) {
		this.networkModule = networkModule;
	}

	@Override
	public Object get() {
		// Null from the factory method fails here with the provides-method message.
		GsonConverterFactory reference = this.networkModule.createGsonConverterFactory();
		k.h.b.q.e.a(reference, "Cannot return null from a non-@Nullable @Provides "
		               + "method");
		return reference;
	}
}
