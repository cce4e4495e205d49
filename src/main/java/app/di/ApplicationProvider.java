package app.di;

import android.app.Application;

public final class ApplicationProvider implements l.b.b {
	public final AppModule appModule;

	public ApplicationProvider(AppModule appModule) {
		this.appModule = appModule;
	}

	@Override
	public Object get() {
		Application reference = this.appModule.application;
		// A null application fails here with this message rather than further down the graph.
		k.h.b.q.e.a(reference, "Cannot return null from a non-@Nullable @Provides "
		               + "method");
		return reference;
	}
}
