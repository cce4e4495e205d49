/* Stand-in for the map SDK's search ErrorCode: the outcome of starting or running a search
   request, written from the app's callers. */
package com.here.android.mpa.search;

public enum ErrorCode {
    NONE,
    INVALID_PARAMETERS
}
