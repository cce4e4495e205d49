package app.di;

public final class PodApiProvider implements l.b.b {
	public final ApiServiceFactory networkModule;

	public PodApiProvider(ApiServiceFactory networkModule) {
		this.networkModule = networkModule;
	}

	@Override
	public Object get() {
		// Despite the field name, this is the result of createRxJavaCallAdapterFactory.
		k.i.a.a.a.f_2 reference = this.networkModule.createRxJavaCallAdapterFactory();
		k.h.b.q.e.a(reference, "Cannot return null from a non-@Nullable @Provides "
		               + "method");
		return reference;
	}
}
