/*
 * Builds a follow-up transit route request that pages earlier or later from a previous result. It
 * passes that result's context and reference to the new API request, so the service continues the
 * same search. The shared RouteRequest flow does the rest; this class only sets the paging
 * direction and the result count.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.UMRouter;
import com.here.android.mpa.urbanmobility.RequestManager;
import com.here.transit.client.api.RoutesApiRequest;
import com.here.transit.client.api.SubsequentRoutesApiRequest;

public class SubsequentRouteRequest extends RouteRequest<SubsequentRoutesApiRequest> {

    public SubsequentRouteRequest(
            String query,
            String language,
            String cacheId,
            RoutePlan plan,
            UMRouteResult prev,
            UMRouter.SubsequentRouteType subsequentRouteType,
            int resultLimit, RequestManager.ResponseListener<UMRouteResult> listener) {
        // prev must be non-null, because its context and reference are read while the superclass
        // constructor arguments are evaluated.
        super(
                new SubsequentRoutesApiRequest(
                        query,
                        language,
                        cacheId,
                        prev.getContext(),
                        prev.getReference()
                ),
                plan,
                listener
        );

        // Only EARLIER pages backward; every other value, null included, pages forward.
        umRequest.setDirection(
                subsequentRouteType == UMRouter.SubsequentRouteType.EARLIER
                        ? RoutesApiRequest.Direction.BACKWARD
                        : RoutesApiRequest.Direction.FORWARD
        );

        umRequest.setMaxResults(resultLimit);
    }

    @Override
    public void setResultLimit(int resultLimit) {
        // Changes the maximum result count on the wrapped request, the same setting the
        // constructor applied.
        umRequest.setMaxResults(resultLimit);
    }
}
