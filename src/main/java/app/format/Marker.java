/*
 * Empty interface that declares no methods and no constants.
 */
package app.format;

public interface Marker {
}
