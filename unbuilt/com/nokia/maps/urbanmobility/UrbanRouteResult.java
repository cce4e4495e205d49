/*
 * Extends es with an optional UM route held as am. The RouteResult constructor leaves route null,
 * so getRoute gives null for results built that way, as RouteCalculator builds them. The am
 * constructor stores the route and passes it to a(...). createResult turns a result into the
 * public UMRouteResult through the static factory, and gives null when no factory is set or the
 * factory throws.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.UMRoute;
import com.here.android.mpa.routing.UMRouteResult;
import com.nokia.maps.urbanmobility.am;
import com.nokia.maps.cn;
import com.nokia.maps.es;

public class UrbanRouteResult extends es {
    public static com.nokia.maps.as<UMRouteResult, UrbanRouteResult> factory;
    public final am route;

    public UrbanRouteResult(RouteResult result) {
        super(result);
        this.route = null;
    }

    public static void setResultFactory(com.nokia.maps.as<UMRouteResult, UrbanRouteResult> resultFactory) {
        factory = resultFactory;
    }

    public UMRoute getRoute() {
        // A null route gives null; otherwise the stored route is converted through am.a.
        return this.route == null? null : am.a(this.route);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof UrbanRouteResult)) {
            return false;
        } else {
            UrbanRouteResult other = (UrbanRouteResult)obj;
            boolean equal;
            // Two null routes count as equal; a non-null route is compared with equals.
            if (this.route != null) {
                equal = this.route.equals(other.route);
            } else {
                equal = other.route == null;
            }

            return equal;
        }
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null route adds 0 after super.hashCode() is scaled by 31.
        result = 31 * result + (this.route != null? this.route.hashCode() : 0);
        return result;
    }

    public static UMRouteResult createResult(UrbanRouteResult routeResult) {
        UMRouteResult result = null;

        try {
            // Unlike the other create methods in this package, this one tolerates a missing
            // factory and any exception from it. It prints the stack trace and returns null, which
            // RouteCalculator still adds to its result.
            if (factory != null) {
                result = factory.create(routeResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * With no explicit super call, es's no-argument constructor runs before route is assigned.
     */
    public UrbanRouteResult(am route) {
        this.route = route;
        // hands the route to the inherited base-class method
        a(this.route);
    }

    static {
        cn.a(UMRouteResult.class);
    }
}
