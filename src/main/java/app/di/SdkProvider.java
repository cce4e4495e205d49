package app.di;

import android.app.Application;

import k.l.a.g0;

public final class SdkProvider implements l.b.b {
	public final SdkModule sdkModule;

	public final n.a.a<Application> application;

	public SdkProvider(SdkModule sdkModule,
	                   n.a.a<Application> application) {
		this.sdkModule = sdkModule;
		this.application = application;
	}

	@Override
	public Object get() {
		// The application comes from the shared provider, so both see the same instance.
		g0 reference = this.sdkModule.provideSdk(application.get());
		k.h.b.q.e.a(reference, "Cannot return null from a non-@Nullable @Provides "
		               + "method");
		return reference;
	}
}
