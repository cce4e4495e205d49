/* Stand-in for the map SDK's TrafficNotification: what a traffic reroute reports, written from
   the app's callers. The stand-in has no traffic, so none is ever made. */
package com.here.android.mpa.guidance;

public class TrafficNotification {

    TrafficNotification() {
    }
}
