/* Stand-in for the map SDK's RoutingError: the outcome of a route calculation, written from the
   app's callers. The app switches on ordinal(): NONE must stay 0 and NO_CONNECTIVITY 16, in the
   order the app lists them. */
package com.here.android.mpa.routing;

public enum RoutingError {
    NONE,
    UNKNOWN,
    OUT_OF_MEMORY,
    INVALID_PARAMETERS,
    INVALID_OPERATION,
    GRAPH_DISCONNECTED,
    GRAPH_DISCONNECTED_CHECK_OPTIONS,
    NO_START_POINT,
    NO_END_POINT,
    NO_END_POINT_CHECK_OPTIONS,
    CANNOT_DO_PEDESTRIAN,
    ROUTING_CANCELLED,
    VIOLATES_OPTIONS,
    ROUTE_CORRUPTED,
    INVALID_CREDENTIALS,
    OPERATION_NOT_ALLOWED,
    NO_CONNECTIVITY,
    INSUFFICIENT_MAP_DATA,
    NETWORK_COMMUNICATION,
    UNSUPPORTED_MAP_VERSION
}
