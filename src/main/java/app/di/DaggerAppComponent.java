/*
 * Builds the app's dependency graph. The builder collects three module objects, and the
 * constructor wires one lazily created, cached provider per dependency from them. Later providers
 * hold the earlier cached providers rather than values, so nothing is created until a field's
 * get() is first called, and each object is then made once and reused. The Retrofit instance is
 * built from the converter, call adapter and HTTP client providers, and both service providers
 * share that one Retrofit. AppComponent declares no members, so callers reach the objects through
 * the public provider fields.
 */
package app.di;

import javax.inject.Provider;
import dagger.internal.DoubleCheck;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import android.app.Application;

import calvinix.lechal.pod.retrofit.FitnessService;
import calvinix.lechal.pod.retrofit.LechalService;

import com.polidea.rxandroidble2.RxBleClient;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The provider classes implement the raw Factory type, so assigning DoubleCheck.provider results
 * to typed Provider fields needs unchecked conversions.
 */
@SuppressWarnings("unchecked")
public final class DaggerAppComponent implements AppComponent {
	public Provider<Application> application;

	public Provider<RxBleClient> sdk;

	public Provider<GsonConverterFactory> gsonConverterFactory;

	/**
	 * Holds the RxJava2 call adapter factory; RetrofitProvider takes it together with
	 * gsonConverterFactory and okHttpClient.
	 */
	public Provider<RxJava2CallAdapterFactory> podApi;

	public Provider<OkHttpClient> okHttpClient;

	public Provider<Retrofit> retrofit;

	public Provider<LechalService> lechalService;

	public Provider<FitnessService> fitnessService;

	private DaggerAppComponent(Builder builder) {

		// Each provider is wrapped with DoubleCheck.provider before use; later providers receive the wrapped
		// fields, so the application provider must be set up before the sdk provider.
		this.application = DoubleCheck.provider(new ApplicationProvider(builder.appModule));
		this.sdk = DoubleCheck.provider(new SdkProvider(builder.sdkModule, application));
		this.gsonConverterFactory = DoubleCheck.provider(new GsonConverterFactoryProvider(builder.networkModule));
		this.podApi = DoubleCheck.provider(new PodApiProvider(builder.networkModule));
		this.okHttpClient = DoubleCheck.provider(new OkHttpClientProvider(builder.networkModule));
		// The converter, call adapter and client providers are assigned above this line because
		// RetrofitProvider keeps the field values passed here; building it earlier would hand it
		// nulls.
		this.retrofit = DoubleCheck.provider(new RetrofitProvider(builder.networkModule, gsonConverterFactory, podApi, okHttpClient));
		// Both services receive the same cached retrofit provider, so they share one Retrofit
		// instance.
		this.lechalService = DoubleCheck.provider(new LechalServiceProvider(builder.networkModule, retrofit));
		this.fitnessService = DoubleCheck.provider(new FitnessServiceProvider(builder.networkModule, retrofit));
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Collects the modules; each setter rejects null at once, and build() checks whatever is still
	 * missing.
	 */
	public static final class Builder {
		public AppModule appModule;

		public SdkModule sdkModule;

		public ApiServiceFactory networkModule;

		private Builder() {
		}

		/**
		 * Example: builder().appModule(m).networkModule(n).build() succeeds with a fresh
		 * SdkModule, while omitting appModule throws IllegalStateException naming AppModule before
		 * any provider is made.
		 */
		public AppComponent build() {
			if (appModule == null) {
				throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
			}
			// Only sdkModule gets a default, since SdkModule can be built with no arguments.
			if (sdkModule == null) {
				this.sdkModule = new SdkModule();
			}
			if (networkModule == null) {
				throw new IllegalStateException(ApiServiceFactory.class.getCanonicalName() + " must be set");
			}
			return new DaggerAppComponent(this);
		}

		public Builder appModule(AppModule appModule) {
			if (appModule == null) {
				throw new NullPointerException();
			}
			this.appModule = appModule;
			return this;
		}

		public Builder sdkModule(SdkModule sdkModule) {
			if (sdkModule == null) {
				throw new NullPointerException();
			}
			this.sdkModule = sdkModule;
			return this;
		}

		public Builder networkModule(ApiServiceFactory networkModule) {
			if (networkModule == null) {
				throw new NullPointerException();
			}
			this.networkModule = networkModule;
			return this;
		}
	}
}
