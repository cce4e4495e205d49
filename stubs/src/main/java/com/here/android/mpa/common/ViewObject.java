/* Stand-in for the map SDK's ViewObject: the base of everything a map can show, written from the
   app's callers (gesture selection lists). */
package com.here.android.mpa.common;

public abstract class ViewObject {
}
