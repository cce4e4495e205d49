/*
 * Supplies the Application stored in an AppModule, reading the field on each get() call and
 * refusing a null value.
 */
package app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.app.Application;

public final class ApplicationProvider implements Factory {
	public final AppModule appModule;

	public ApplicationProvider(AppModule appModule) {
		this.appModule = appModule;
	}

	@Override
	public Object get() {
		Application reference = this.appModule.application;
		// A null application fails here with a NullPointerException carrying the message below,
		// instead of reaching SdkProvider.
		Preconditions.checkNotNull(reference, "Cannot return null from a non-@Nullable @Provides "
		               + "method");
		return reference;
	}
}
