package app.di;

import calvinix.lechal.pod.retrofit.LechalService;

import retrofit2.Retrofit;

public final class LechalServiceProvider implements l.b.b {
	public final ApiServiceFactory networkModule;

	public final n.a.a<Retrofit> retrofit;

	public LechalServiceProvider(ApiServiceFactory networkModule,
	                             n.a.a<Retrofit> retrofit) {
		this.networkModule = networkModule;
		this.retrofit = retrofit;
	}

	@Override
	public Object get() {
		// Shares the Retrofit provider with the fitness service; a null result fails at the check
		// below.
		LechalService reference = this.networkModule.createLechalService(retrofit.get());
		k.h.b.q.e.a(reference, "Cannot return null from a non-@Nullable @Provides "
		               + "method");
		return reference;
	}
}
