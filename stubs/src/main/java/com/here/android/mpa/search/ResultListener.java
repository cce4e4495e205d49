/* Stand-in for the map SDK's ResultListener: receives a search request's result on the main
   thread, written from the app's callers. */
package com.here.android.mpa.search;

public interface ResultListener<T> {

    void onCompleted(T data, ErrorCode error);
}
