/*
 * Holds the Application that ApplicationProvider later reads and hands to the graph.
 */
package app.di;

import android.app.Application;

public class AppModule {
	public Application application;

	public AppModule(Application application) {
		this.application = application;
	}
}
