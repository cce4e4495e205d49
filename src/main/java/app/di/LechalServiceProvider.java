/*
 * Creates the LechalService by passing the Retrofit from the injected provider to the network
 * module's createLechalService, rejecting a null result.
 */
package app.di;

import javax.inject.Provider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import calvinix.lechal.pod.retrofit.LechalService;

import retrofit2.Retrofit;

public final class LechalServiceProvider implements Factory {
	public final ApiServiceFactory networkModule;

	public final Provider<Retrofit> retrofit;

	public LechalServiceProvider(ApiServiceFactory networkModule,
	                             Provider<Retrofit> retrofit) {
		this.networkModule = networkModule;
		this.retrofit = retrofit;
	}

	@Override
	public Object get() {
		// The Retrofit is resolved only here, so building this provider creates nothing; under
		// DoubleCheck it is the same instance FitnessServiceProvider receives.
		LechalService reference = this.networkModule.createLechalService(retrofit.get());
		Preconditions.checkNotNull(reference, "Cannot return null from a non-@Nullable @Provides "
		               + "method");
		return reference;
	}
}
