package app.di;

import android.app.Application;

import calvinix.lechal.pod.retrofit.FitnessService;
import calvinix.lechal.pod.retrofit.LechalService;

import k.l.a.g0;

import p.y;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("unchecked")
public final class DaggerAppComponent implements AppComponent {
	public n.a.a<Application> application;

	public n.a.a<g0> sdk;

	public n.a.a<GsonConverterFactory> gsonConverterFactory;

	public n.a.a<k.i.a.a.a.f_2> podApi;

	public n.a.a<y> okHttpClient;

	public n.a.a<Retrofit> retrofit;

	public n.a.a<LechalService> lechalService;

	public n.a.a<FitnessService> fitnessService;

	private DaggerAppComponent(Builder builder) {

		// Each provider is wrapped with l.b.a.a before use; later providers receive the wrapped
		// fields, so the application provider must be set up before the sdk provider.
		this.application = l.b.a.a(new ApplicationProvider(builder.appModule));
		this.sdk = l.b.a.a(new SdkProvider(builder.sdkModule, application));
		this.gsonConverterFactory = l.b.a.a(new GsonConverterFactoryProvider(builder.networkModule));
		this.podApi = l.b.a.a(new PodApiProvider(builder.networkModule));
		this.okHttpClient = l.b.a.a(new OkHttpClientProvider(builder.networkModule));
		// Retrofit depends on the converter factory, podApi and client, so those three must be
		// assigned first.
		this.retrofit = l.b.a.a(new RetrofitProvider(builder.networkModule, gsonConverterFactory, podApi, okHttpClient));
		this.lechalService = l.b.a.a(new LechalServiceProvider(builder.networkModule, retrofit));
		this.fitnessService = l.b.a.a(new FitnessServiceProvider(builder.networkModule, retrofit));
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		public AppModule appModule;

		public SdkModule sdkModule;

		public ApiServiceFactory networkModule;

		private Builder() {
		}

		public AppComponent build() {
			if (appModule == null) {
				throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
			}
			// Only the SdkModule has a default; the app and network modules must be supplied.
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
