package com.nokia.maps.nlp;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.guidance.TrafficUpdater;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.TrafficEvent;
import com.here.android.mpa.nlp.Error;
import com.nokia.maps.Log2;

import java.security.AccessControlException;
import java.util.List;

/**
 * The class for the traffic information. It requests traffic updates and
 * enables or disables the display of traffic on the map.
 */
public class TrafficController
{
    public Map map = null;
    public TrafficUpdater updater = null;
    public TrafficUpdater.RequestInfo request = null;
    public boolean trafficError = false;

    public TrafficUpdater.GetEventsListener eventsListener = new TrafficUpdater.GetEventsListener()
    {

        @Override
        public void onComplete(List<TrafficEvent> arg0, TrafficUpdater.Error arg1)
        {
        }
    };

    public TrafficUpdater.Listener updateListener = new TrafficUpdater.Listener()
    {
        @Override
        public void onStatusChanged(TrafficUpdater.RequestState arg0)
        {
           Log2.info("here_nlp", ">>Traffic update:" + arg0.name());
           map.setTrafficInfoVisible(Settings.s_trafficEnabled);
        }
    };

    /**
     * constructor to initialize the variable and create a TrafficUpdater instance
     * @param map is required for the class to work properly
     */
    public TrafficController(Map map)
    {
        updater = TrafficUpdater.getInstance();
        this.map = map;
    }

    /**
     * gets the status of the traffic controller
     * @return returns any error related to the traffic request; otherwise it returns no error at all
     */
    public Error getStatus()
    {
        if(trafficError)
        {
            return Error.FAILED;
        }
        if(request != null && request.getError() != TrafficUpdater.Error.NONE)
        {
            return Error.FAILED;
        }
        return Error.NONE;
    }

    /**
     * It requests the traffics information with the given GeoCoordiate
     * @param amiguitywLoc
     * @return instance of the TrafficController class
     */
    public TrafficController requestTraffic(GeoCoordinate amiguitywLoc)
    {
        updater.enableUpdate(true);
        request = updater.request(amiguitywLoc,this.updateListener);
        return this;
    }

    /**
     * Cancel the traffic request for navigation
     */
    public void cancel()
    {
        updater.enableUpdate(false);
        if(request != null)
        {
            updater.cancelRequest(request.getRequestId());
        }
    }

    /**
     * Enables or disables the display of traffic on map
     * @param enable is requires as boolean to enable or disable the traffic
     * @return instance of the TrafficController class
     */
    public  TrafficController setTrafficEnabled(boolean enable)
    {
        if(map.isTrafficInfoVisible() == enable)
        {
            return this;
        }
        Settings.s_trafficEnabled = enable;
        trafficError = false;
        try
        {
            map.setTrafficInfoVisible(Settings.s_trafficEnabled);
        }
        catch(AccessControlException ex)
        {
            trafficError = true;
            Settings.s_trafficEnabled = false;
        }
        if(Settings.s_trafficEnabled == false)
        {
            cancel();
        }
        return this;
    }

    /**
     * It requests the traffics information with the given NlpRouteSession
     * @param routeSession is used to request the traffic events
     * @return returns the instance of the TrafficController
     */
    public  TrafficController requestTrafficEvents(NlpRouteSession routeSession)
    {
        updater.enableUpdate(true);
        request = updater.request(routeSession.getCurrentRoute(),this.updateListener);
        updater.getEvents(routeSession.getCurrentRoute(), this.eventsListener);

        return this;
    }

}
