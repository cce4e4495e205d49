/* Stand-in for the Facebook SDK's graph response. */
package com.facebook;

public final class GraphResponse {
}
