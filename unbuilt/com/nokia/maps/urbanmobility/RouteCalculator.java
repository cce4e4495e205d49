/*
 * Runs one route calculation at a time for a RoutePlan that has exactly two waypoints, and reports
 * the outcome to a Router.Listener. calculateRoute and recalculateRoute set running, store the
 * listener and create a fresh i_2 holder. They then start a request task through al with a
 * ResponseHandler. calculateRoute instead goes through runSteps and a public-transport calculation
 * on the local RouteManagerImpl when isNetworkAllowed says no. Every success, error and cancel
 * path ends in completeWithResult, which clears task and running and hands the holder to the
 * listener. The public methods and all callbacks synchronize on the instance, so that monitor
 * guards every mutable field.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.Router;
import com.here.android.mpa.routing.RoutingError;
import com.here.android.mpa.routing.UMCalculateResult;
import com.here.android.mpa.routing.UMRouter;
import com.here.android.mpa.urbanmobility.ErrorCode;
import com.here.android.mpa.urbanmobility.RequestManager;
import com.nokia.maps.MapsEngine;
import com.nokia.maps.RouteManagerImpl;
import com.nokia.maps.RoutePlanImpl;
import com.nokia.maps.urbanmobility.al;
import com.nokia.maps.urbanmobility.an;
import com.nokia.maps.urbanmobility.ap;
import com.nokia.maps.urbanmobility.i_2;
import com.nokia.maps.urbanmobility.w;
import com.nokia.maps.cn;
import com.nokia.maps.ej;
import com.nokia.maps.fm;

import java.util.Iterator;
import java.util.List;

public final class RouteCalculator {
    /**
     * Shared by all instances and assigned only through setFactory.
     */
    public static com.nokia.maps.m_2<UMRouter, RouteCalculator> cache;
    public RoutePlan routePlan = null;
    /**
     * Set only by the al-built request paths and cleared in completeWithResult, so it stays null
     * on the runSteps path. cancel reports CANCELLED only while it is non-null.
     */
    public ap<?> task = null;
    /**
     * When non-null, passed to each new task through c(locale) before the task is started.
     */
    public String locale = null;
    /**
     * Replaced on every calculateRoute and recalculateRoute call and on a successful
     * ResponseHandler result. The listener receives it once, converted by i_2.a, when
     * completeWithResult runs.
     */
    public i_2 calculateResult = null;
    public Router.Listener<UMCalculateResult, ErrorCode> listener = null;
    public final RouteManagerImpl routeManager;
    /**
     * Set true when a calculation is accepted and false only in completeWithResult. While true,
     * both entry points reject new work with INVALID_OPERATION.
     */
    public boolean running;

    public RouteCalculator() {
        this.routeManager = new RouteManagerImpl();
        this.running = false;
    }

    static {
        cn.a(UMRouter.class);
    }

    /**
     * Called from runSteps with the monitor held. The RoutingError returned at once by
     * routeManager.a is mapped through toErrorCode. Any value other than NONE is recorded and ends
     * the calculation right away. Otherwise the anonymous listener below completes it when routes
     * arrive.
     */
    private synchronized void calculatePublicTransport() {
        RouteOptions options = this.routePlan.getRouteOptions();
        options.setTransportMode(RouteOptions.TransportMode.PUBLIC_TRANSPORT);
        // The changed options are written back explicitly, so the plan holds PUBLIC_TRANSPORT
        // whether or not getRouteOptions handed out a copy.
        this.routePlan.setRouteOptions(options);
        ErrorCode code = this.toErrorCode(this.routeManager.a(this.routePlan, new Router.Listener<List<RouteResult>, RoutingError>() {
            public void handleRoutes(List<RouteResult> results, RoutingError error) {
                synchronized(RouteCalculator.this) {
                    // The mapped error is recorded first, NONE included, so the holder carries a
                    // status even when routes follow.
                    RouteCalculator.this.calculateResult.a(RouteCalculator.this.toErrorCode(error));
                    // results may be null. In that case only the error is recorded before
                    // completing.
                    if (results != null) {
                        Iterator iterator = results.iterator();

                        while(iterator.hasNext()) {
                            RouteResult result = (RouteResult)iterator.next();
                            // Each RouteResult is wrapped without a UM route and converted by
                            // createResult. That call gives null when no factory is set or the
                            // factory throws, and the null is still added.
                            RouteCalculator.this.calculateResult.a(UrbanRouteResult.createResult(new UrbanRouteResult(result)));
                        }
                    }

                    RouteCalculator.this.completeWithResult();
                }
            }

            @Override
            public void onCalculateRouteFinished(List<RouteResult> results, RoutingError error) {
                this.handleRoutes(results, error);
            }

            @Override
            public void onProgress(int progress) {
                // The listener field is read under the monitor, because a new calculation may
                // replace it.
                synchronized(RouteCalculator.this) {
                    if (RouteCalculator.this.listener != null) {
                        RouteCalculator.this.listener.onProgress(progress);
                    }
                }
            }
        }));
        // Synchronous failure: no routes will be added, so the calculation is finished here.
        if (code != ErrorCode.NONE) {
            this.calculateResult.a(code);
            this.completeWithResult();
        }

    }

    /**
     * Every caller holds the monitor. task and running are cleared before the listener runs, so
     * the listener may start a new calculation from inside its callback without getting
     * INVALID_OPERATION.
     */
    private void completeWithResult() {
        this.task = null;
        this.running = false;
        if (this.listener != null) {
            UMCalculateResult result = i_2.a(this.calculateResult);
            this.listener.onCalculateRouteFinished(result, result.getError());
        }

    }

    /**
     * DEFAULT follows MapsEngine.C(). ONLINE always allows. OFFLINE and any other value reach the
     * final false; for example, OFFLINE sends calculateRoute to startFallback.
     */
    private boolean isNetworkAllowed(CoreRouter.Connectivity connectivity) {
        boolean online = MapsEngine.C();
        if (connectivity == CoreRouter.Connectivity.DEFAULT) {
            return online;
        } else if (connectivity == CoreRouter.Connectivity.ONLINE) {
            return true;
        } else if (connectivity == CoreRouter.Connectivity.OFFLINE) {
            ;
        }

        return false;
    }

    /**
     * Hands the fixed step ids to runSteps, whose success callback runs calculatePublicTransport.
     */
    private void startFallback() {
        this.runSteps(new int[]{26, 45});
    }

    private void startRequest() {
        try {
            // false marks a first calculation, so an OPERATION_NOT_ALLOWED reply can still fall
            // back to runSteps in ResponseHandler.onError.
            this.task = (new al()).a(this.routePlan, new ResponseHandler(false));
            // The locale must be applied before c() starts the task.
            if (this.locale != null) {
                this.task.c(this.locale);
            }

            this.task.c();
        } catch (IllegalArgumentException e) {
            // Reported through reportError rather than completed inline; running stays true until
            // that runnable completes.
            this.reportError(ErrorCode.INVALID_PARAMETERS);
        }

    }

    /**
     * Rejections are sent through the static notifyError and leave this instance untouched, so a
     * calculation already running keeps its listener and holder. The plan is copied, so later
     * changes the caller makes to it have no effect here.
     */
    public synchronized void calculateRoute(RoutePlan plan, boolean keepOptions, Router.Listener<UMCalculateResult, ErrorCode> resultListener) {
        ej.a(resultListener, "Listener shouldn't be null");
        if (this.running) {
            notifyError(resultListener, ErrorCode.INVALID_OPERATION);
        } else if (plan.getWaypointCount() != 2) {
            // only a start and an end point are supported
            notifyError(resultListener, ErrorCode.INVALID_PARAMETERS);
        } else {
            this.running = true;
            this.listener = resultListener;
            this.routePlan = new RoutePlan(plan);
            an options = an.a(RoutePlanImpl.a(this.routePlan).b());
            if (!keepOptions) {
                // With keepOptions false, the an value is given a null before being written back
                // as the plan's route options.
                options.a((com.here.android.mpa.urbanmobility.b)null);
            }

            this.routePlan.setRouteOptions(an.a(options));
            this.calculateResult = new i_2();
            // The plan and manager stored here are what handleResult copies onto the task's result
            // and what recalculateRoute later reads back through k() and l().
            this.calculateResult.a(this.routePlan);
            this.calculateResult.a(this.routeManager);
            // Connectivity comes from routeManager, which setConnectivity writes.
            if (this.isNetworkAllowed(this.routeManager.d())) {
                this.startRequest();
            } else {
                this.startFallback();
            }

        }
    }

    public synchronized boolean isRunning() {
        return this.running;
    }

    /**
     * Reuses the plan and manager stored in previousResult, and reads connectivity from that
     * stored manager rather than this instance's. There is no local fallback: a disallowed network
     * gives NETWORK_COMMUNICATION. The listener is not checked for null; notifyError ignores a
     * null one.
     */
    public synchronized void recalculateRoute(UMCalculateResult previousResult, UMRouter.SubsequentRouteType type, int count, Router.Listener<UMCalculateResult, ErrorCode> resultListener) {
        if (this.running) {
            notifyError(resultListener, ErrorCode.INVALID_OPERATION);
        } else {
            this.running = true;
            this.listener = resultListener;
            i_2 previous = i_2.a(previousResult);
            this.calculateResult = new i_2();
            this.calculateResult.a(previous.k());
            this.calculateResult.a(previous.l());
            // Collects any of the three failure cases, so one reportError call finishes them all
            // after running has been set.
            ErrorCode code = ErrorCode.NONE;
            CoreRouter.Connectivity connectivity = previous.l().d();
            if (previous.k().getWaypointCount() != 2) {
                code = ErrorCode.INVALID_PARAMETERS;
            } else if (this.isNetworkAllowed(connectivity)) {
                try {
                    // true marks a recalculation, so ResponseHandler reports OPERATION_NOT_ALLOWED
                    // directly instead of retrying through runSteps.
                    this.task = (new al()).a(previous.k(), previous, type, count, new ResponseHandler(true));
                    if (this.locale != null) {
                        this.task.c(this.locale);
                    }

                    this.task.c();
                } catch (IllegalArgumentException e) {
                    code = ErrorCode.INVALID_PARAMETERS;
                }
            } else {
                code = ErrorCode.NETWORK_COMMUNICATION;
            }

            if (code != ErrorCode.NONE) {
                this.reportError(code);
            }

        }
    }

    /**
     * routeManager.a() is called in every case. The CANCELLED result and the n_2 call happen only
     * while an al task is pending.
     */
    public synchronized void cancel() {
        this.routeManager.a();
        if (this.task != null) {
            this.task.cancel(true);
            this.calculateResult.a(ErrorCode.CANCELLED);
            this.completeWithResult();
            com.nokia.maps.n_2.a().a(false, false, 0, false, true);
        }

    }

    // Checks the given ids; on success routes via the route manager, otherwise reports OPERATION_NOT_ALLOWED.
    private void runSteps(int[] steps) {
        (new w(steps) {
            @Override
            public void c() {
                // The monitor is taken here because w may invoke this callback outside a
                // synchronized caller. Java monitors are reentrant, so nothing blocks when the
                // caller already holds it.
                synchronized(RouteCalculator.this) {
                    RouteCalculator.this.calculatePublicTransport();
                }
            }

            @Override
            public void d() {
                synchronized(RouteCalculator.this) {
                    RouteCalculator.this.calculateResult.a(ErrorCode.OPERATION_NOT_ALLOWED);
                    RouteCalculator.this.completeWithResult();
                }
            }
        }).e();
    }

    /**
     * Builds a standalone error result that is not tied to any instance state. A null listener is
     * skipped, and the listener is called from the runnable given to fm.a.
     */
    public static void notifyError(final Router.Listener<UMCalculateResult, ErrorCode> resultListener, final ErrorCode code) {
        if (resultListener != null) {
            fm.a(new Runnable() {
                @Override
                public void run() {
                    i_2 errorResult = new i_2();
                    errorResult.a(code);
                    UMCalculateResult result = i_2.a(errorResult);
                    resultListener.onCalculateRouteFinished(result, result.getError());
                }
            });
        }

    }

    /**
     * Unlike notifyError, writes into calculateResult and completes the current calculation, so it
     * is only for calls made after running was set. The runnable takes the monitor itself.
     */
    private void reportError(final ErrorCode code) {
        fm.a(new Runnable() {
            @Override
            public void run() {
                synchronized(RouteCalculator.this) {
                    RouteCalculator.this.calculateResult.a(code);
                    RouteCalculator.this.completeWithResult();
                }
            }
        });
    }

    /**
     * Several routing errors collapse into one code: GRAPH_DISCONNECTED becomes
     * ROUTING_NOT_POSSIBLE, OPERATION_NOT_ALLOWED becomes INVALID_CREDENTIALS, and unlisted values
     * become UNKNOWN. error must be non-null, because a switch on a null enum throws
     * NullPointerException.
     */
    private ErrorCode toErrorCode(RoutingError error) {
        switch(error) {
            case NONE:
                return ErrorCode.NONE;
            case NO_END_POINT:
            case NO_START_POINT:
            case INVALID_PARAMETERS:
                return ErrorCode.INVALID_PARAMETERS;
            case CANNOT_DO_PEDESTRIAN:
            case NO_END_POINT_CHECK_OPTIONS:
            case GRAPH_DISCONNECTED_CHECK_OPTIONS:
            case GRAPH_DISCONNECTED:
                return ErrorCode.ROUTING_NOT_POSSIBLE;
            case INSUFFICIENT_MAP_DATA:
                return ErrorCode.INSUFFICIENT_MAP_DATA;
            case OUT_OF_MEMORY:
                return ErrorCode.OUT_OF_MEMORY;
            case INVALID_CREDENTIALS:
            case OPERATION_NOT_ALLOWED:
                return ErrorCode.INVALID_CREDENTIALS;
            case NETWORK_COMMUNICATION:
            case NO_CONNECTIVITY:
                return ErrorCode.NETWORK_COMMUNICATION;
            case VIOLATES_OPTIONS:
                return ErrorCode.VIOLATES_OPTIONS;
            case ROUTING_CANCELLED:
                return ErrorCode.CANCELLED;
            case ROUTE_CORRUPTED:
                return ErrorCode.INVALID_RESPONSE;
            default:
                return ErrorCode.UNKNOWN;
        }
    }

    /**
     * Affects the network decision of later calculateRoute calls through routeManager.d().
     */
    public void setConnectivity(CoreRouter.Connectivity connectivity) {
        this.routeManager.a(connectivity);
    }

    public static void setFactory(com.nokia.maps.m_2<UMRouter, RouteCalculator> routerCache) {
        cache = routerCache;
    }

    /**
     * Receives replies from al tasks. subsequent is true only for recalculateRoute, where onError
     * must not fall back.
     */
    public class ResponseHandler implements RequestManager.ResponseListener {
        public final boolean subsequent;

        public ResponseHandler(boolean subsequent) {
            this.subsequent = subsequent;
        }

        /**
         * The task's result replaces calculateResult, but it first gets the current plan and
         * manager. Without them, a later recalculateRoute on this result would have no plan or
         * connectivity.
         */
        public void handleResult(i_2 result) {
            synchronized(RouteCalculator.this) {
                result.a(RouteCalculator.this.calculateResult.k());
                result.a(RouteCalculator.this.calculateResult.l());
                RouteCalculator.this.calculateResult = result;
                RouteCalculator.this.completeWithResult();
            }
        }

        @Override
        public void onError(ErrorCode code, String message) {
            synchronized(RouteCalculator.this) {
                // On a first calculation, OPERATION_NOT_ALLOWED records ESTIMATED_ROUTING as a
                // violated option and retries through runSteps. running stays true, and the c() or
                // d() callback completes the calculation.
                if (code == ErrorCode.OPERATION_NOT_ALLOWED && !this.subsequent) {
                    RouteCalculator.this.calculateResult.a(UMCalculateResult.ViolatedOption.ESTIMATED_ROUTING);
                    RouteCalculator.this.runSteps(new int[]{12});
                } else {
                    RouteCalculator.this.calculateResult.a(code);
                    RouteCalculator.this.calculateResult.a(message);
                    RouteCalculator.this.completeWithResult();
                }

            }
        }

        @Override
        public void onSuccess(Object response) {
            // The response is cast to i_2, so any other type throws ClassCastException.
            this.handleResult((i_2)response);
        }
    }
}
