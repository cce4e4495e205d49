package app.di;

import calvinix.lechal.pod.retrofit.FitnessService;

import retrofit2.Retrofit;

public final class FitnessServiceProvider implements l.b.b {
	public final ApiServiceFactory networkModule;

	public final n.a.a<Retrofit> retrofit;

	public FitnessServiceProvider(ApiServiceFactory networkModule, n.a.a<Retrofit> retrofit) {
		this.networkModule = networkModule;
		this.retrofit = retrofit;
	}

	@Override
	public Object get() {
		// Built from the shared Retrofit provider, so it uses the same converter, adapter and
		// client as the other service.
		FitnessService reference = this.networkModule.createFitnessService(retrofit.get());
		k.h.b.q.e.a(reference, "Cannot return null from a non-@Nullable @Provides "
		               + "method");
		return reference;
	}
}
