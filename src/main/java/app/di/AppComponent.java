/*
 * Marker type for the dependency graph; it declares no members and DaggerAppComponent implements
 * it.
 */
package app.di;

public interface AppComponent {
}
