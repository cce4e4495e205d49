/*
 * Creates the FitnessService by passing the Retrofit from the injected provider to the network
 * module's createFitnessService, rejecting a null result.
 */
package app.di;

import javax.inject.Provider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import calvinix.lechal.pod.retrofit.FitnessService;

import retrofit2.Retrofit;

public final class FitnessServiceProvider implements Factory {
	public final ApiServiceFactory networkModule;

	public final Provider<Retrofit> retrofit;

	public FitnessServiceProvider(ApiServiceFactory networkModule, Provider<Retrofit> retrofit) {
		this.networkModule = networkModule;
		this.retrofit = retrofit;
	}

	@Override
	public Object get() {
		// retrofit.get() is called only here, so the Retrofit is not built until the service is
		// first requested; under DoubleCheck it is the shared instance.
		FitnessService reference = this.networkModule.createFitnessService(retrofit.get());
		Preconditions.checkNotNull(reference, "Cannot return null from a non-@Nullable @Provides "
		               + "method");
		return reference;
	}
}
