/*
 * Collects the outcome of an urban-mobility route calculation: error code and message, converted
 * route results, request and provider ids, links, alerts, operators, and the request options the
 * response reports as not respected. The no-argument constructor gives an empty result that the
 * setters and adders then fill. The other constructor converts a RouteSearchResponse in one pass.
 * Static state links this class to the public type: the factory wraps an instance into a
 * UMCalculateResult, and the cache maps a public result back to its instance. setFactories must
 * set both before toUMCalculateResult or fromResult is used.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.UMCalculateResult;
import com.here.android.mpa.routing.UMRouteResult;
import com.here.android.mpa.urbanmobility.Alert;
import com.here.android.mpa.urbanmobility.ErrorCode;
import com.here.android.mpa.urbanmobility.Link;
import com.here.android.mpa.urbanmobility.Operator;
import com.here.transit.sdk.requests.model.AlertData;
import com.here.transit.sdk.requests.model.LinkData;
import com.here.transit.sdk.requests.model.OperatorData;
import com.here.transit.sdk.requests.model.RouteData;
import com.here.transit.sdk.requests.model.RouteSearchResponse;
import com.nokia.maps.IntentionCache;
import com.nokia.maps.IntentionFactory;
import com.nokia.maps.RouteManagerImpl;
import com.nokia.maps.ClassRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class CalculateResultImpl {
    /**
     * Lookup from a public UMCalculateResult back to this class, used by fromResult.
     */
    public static IntentionCache<UMCalculateResult, CalculateResultImpl> cache;
    public static IntentionFactory<UMCalculateResult, CalculateResultImpl> factory;

    /**
     * A result starts without an error until setErrorCode changes it.
     */
    public ErrorCode errorCode = ErrorCode.NONE;
    public String message = null;
    /**
     * The no-argument constructor sets an ArrayList, which addRouteResult can grow. The response
     * constructor may set Collections.emptyList, and that list throws
     * UnsupportedOperationException on add.
     */
    public List<UMRouteResult> routeResults;
    public final String providerId;
    public final String requestId;
    public final Collection<Link> links;
    public final List<Alert> alerts;
    /**
     * Field initializers run before either constructor body, so the response constructor can add
     * to this set straight away.
     */
    public EnumSet<UMCalculateResult.ViolatedOption> violatedOptions = EnumSet.noneOf(UMCalculateResult.ViolatedOption.class);
    public final List<Operator> operators;
    public RoutePlan routePlan;
    /**
     * routePlan and routeManager are set only through their setters and are left out of equals and
     * hashCode.
     */
    public RouteManagerImpl routeManager;

    static {
        ClassRegistry.register(com.here.android.mpa.routing.UMCalculateResult.class);
    }

    /**
     * Empty result: ids are null and links, alerts and operators are immutable empty lists, so
     * routeResults, errorCode, message, violatedOptions, routePlan and routeManager are what the
     * setters and adders can still change.
     */
    public CalculateResultImpl() {
        this.routeResults = new ArrayList<UMRouteResult>();
        this.providerId = null;
        this.requestId = null;
        this.links = Collections.emptyList();
        this.alerts = Collections.emptyList();
        this.operators = Collections.emptyList();
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        // Never returns null: a missing message reads as "".
        return (message == null) ? "" : message;
    }

    public List<UMRouteResult> getRouteResults() {
        return Collections.unmodifiableList(routeResults);
    }

    public boolean hasIds() {
        // True only when both ids are non-null and non-empty; with requestId "r1" and providerId
        // "" it returns false.
        return (requestId != null && !requestId.isEmpty()) && (providerId != null && !providerId.isEmpty());
    }

    public String getProviderId() {
        return providerId;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof CalculateResultImpl)) return false;

        CalculateResultImpl that = (CalculateResultImpl) o;

        // Compares outcome data only; routePlan and routeManager do not take part.
        return errorCode == that.errorCode &&
                (message != null ? message.equals(that.message) : that.message == null) &&
                routeResults.equals(that.routeResults) &&
                (providerId != null ? providerId.equals(that.providerId) : that.providerId == null) &&
                (requestId != null ? requestId.equals(that.requestId) : that.requestId == null) &&
                links.equals(that.links) &&
                alerts.equals(that.alerts) &&
                violatedOptions.equals(that.violatedOptions) &&
                operators.equals(that.operators);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals with 31 as the multiplier; a null message or id adds 0.
        int result = errorCode.hashCode();
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + routeResults.hashCode();
        result = 31 * result + (providerId != null ? providerId.hashCode() : 0);
        result = 31 * result + (requestId != null ? requestId.hashCode() : 0);
        result = 31 * result + links.hashCode();
        result = 31 * result + alerts.hashCode();
        result = 31 * result + violatedOptions.hashCode();
        result = 31 * result + operators.hashCode();
        return result;
    }

    public String getRequestId() {
        return requestId;
    }

    public Collection<Link> getLinks() {
        return Collections.unmodifiableCollection(links);
    }

    public Collection<Alert> getAlerts() {
        return Collections.unmodifiableCollection(alerts);
    }

    public EnumSet<UMCalculateResult.ViolatedOption> getViolatedOptions() {
        // Returns the live set, not a copy, so changes made by the caller alter this result.
        return violatedOptions;
    }

    public Collection<Operator> getOperators() {
        return Collections.unmodifiableCollection(operators);
    }

    public RoutePlan getRoutePlan() {
        return routePlan;
    }

    public RouteManagerImpl getRouteManager() {
        return routeManager;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void addRouteResult(UMRouteResult result) {
        routeResults.add(result);
    }

    public void addViolatedOption(UMCalculateResult.ViolatedOption option) {
        violatedOptions.add(option);
    }

    public void setRoutePlan(RoutePlan plan) {
        routePlan = plan;
    }

    public void setRouteManager(RouteManagerImpl manager) {
        routeManager = manager;
    }

    /**
     * Returns the {@link CalculateResultImpl} instance mapped to the given {@link UMCalculateResult}.
     *
     * @param publicResult public API intention
     * @return {@link com.nokia.maps.urbanmobility.CalculateResultImpl} instance
     */
    public static CalculateResultImpl fromResult(UMCalculateResult publicResult) {
        // Returns whatever the cache holds for the given public result.
        return cache.get(publicResult);
    }

    /**
     * Sets intention factory and cache for mapping {@link CalculateResultImpl}
     * to {@link UMCalculateResult}.
     *
     * @param cache the {@link com.nokia.maps.IntentionCache} instance
     * @param factory the {@link com.nokia.maps.IntentionFactory} instance
     */
    public static void setFactories(IntentionCache<UMCalculateResult, CalculateResultImpl> cache,
            IntentionFactory<UMCalculateResult, CalculateResultImpl> factory) {
        CalculateResultImpl.cache = cache;
        CalculateResultImpl.factory = factory;
    }

    /**
     * Static converter from {@link com.nokia.maps.urbanmobility.CalculateResultImpl} to
     * {@link com.here.android.mpa.routing.UMCalculateResult}.
     *
     * @param result the calculate result to be converted to the public API calculate result type
     * @return the converted calculate result
     *
     * @see com.nokia.maps.IntentionFactory#create(Object)
     */
    public static UMCalculateResult toUMCalculateResult(CalculateResultImpl result) {
        // A null result gives null; otherwise the factory creates the public object.
        return result != null ? factory.create(result) : null;
    }

    /**
     * Converts the whole response at once. Each route goes through RouteInfoImpl, which also
     * receives the plan, then UrbanRouteResult, and ends as a public UMRouteResult; the order of
     * the routes is kept.
     */
    public CalculateResultImpl(RoutePlan plan, RouteSearchResponse like) {
        List<RouteData> routes = like.getRoutes();
        if (!routes.isEmpty()) {
            routeResults = new ArrayList<UMRouteResult>(routes.size());
            for (RouteData route : routes) {
                routeResults.add(UrbanRouteResult.createResult(new UrbanRouteResult(new RouteInfoImpl(plan, route))));
            }
        } else {
            // An immutable empty list, so addRouteResult cannot be used on a result built from a
            // response with no routes.
            routeResults = Collections.emptyList();
        }

        // A missing provider id is stored as null, which makes hasIds return false.
        providerId = like.providerId.orElse(null);
        requestId = like.requestId;

        // Links, alerts and operators each get the same treatment: a shared empty list when the
        // source has none, else a presized list converted through the matching Impl class.
        Collection<LinkData> links = like.getLinks();
        if (links.isEmpty()) {
            this.links = Collections.emptyList();
        } else {
            this.links = new ArrayList<Link>(links.size());
            for (LinkData link : links) {
                this.links.add(LinkImpl.toLink(new LinkImpl(link)));
            }
        }

        Collection<AlertData> alerts = like.getAlerts();
        if (!alerts.isEmpty()) {
            this.alerts = new ArrayList<Alert>(alerts.size());
            for (AlertData alert : alerts) {
                this.alerts.add(AlertImpl.toAlert(new AlertImpl(alert)));
            }
        } else {
            this.alerts = Collections.emptyList();
        }

        // A missing flag defaults to true, so only an explicit false adds an option:
        // walkingDistanceRespected set to false adds MAXIMUM_WALKING_DISTANCE, while an absent
        // flag adds nothing. The same rule holds for the three checks below.
        if (!like.walkingDistanceRespected.orElse(true)) {
            violatedOptions.add(UMCalculateResult.ViolatedOption.MAXIMUM_WALKING_DISTANCE);
        }
        if (!like.changesCountRespected.orElse(true)) {
            violatedOptions.add(UMCalculateResult.ViolatedOption.MAXIMUM_CHANGES_COUNT);
        }
        if (!like.transitTypesRespected.orElse(true)) {
            violatedOptions.add(UMCalculateResult.ViolatedOption.RESTRICT_TRANSIT_TYPES);
        }
        if (!like.walkingSpeedRespected.orElse(true)) {
            violatedOptions.add(UMCalculateResult.ViolatedOption.WALKING_SPEED);
        }

        Collection<OperatorData> operators = like.getOperators();
        if (!operators.isEmpty()) {
            this.operators = new ArrayList<Operator>(operators.size());
            for (OperatorData operator : operators) {
                this.operators.add(OperatorImpl.toOperator(new OperatorImpl(operator)));
            }
        } else {
            this.operators = Collections.emptyList();
        }
    }
}
