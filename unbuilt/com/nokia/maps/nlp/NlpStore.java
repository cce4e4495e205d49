package com.nokia.maps.nlp;

import android.content.Context;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.nlp.Intention;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.search.PlaceLink;
import com.nokia.maps.EventDispatcher;
import com.nokia.maps.Log2;
import com.nokia.maps.nlp.ContactIndex.ContactEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide store of recent place queries and route calculations, each list ordered most recent
 * first. Methods lock on the class, and some also lock on finders.
 */
public class NlpStore {
    public static final ArrayList<PlaceQuery> finders = new ArrayList<PlaceQuery>();
    public static final ArrayList<RouteCalculation> routers = new ArrayList<RouteCalculation>();
    public static ArrayList<ContactEntry> contactCache = null;
    public static Context appContext = null;

    public static final EventDispatcher finderListeners = new EventDispatcher();
    public static final EventDispatcher placeRemovedListeners = new EventDispatcher();
    public static final EventDispatcher routerListeners = new EventDispatcher();

    public static void init(Context context) {
        appContext = context;

        // Do not load contacts in main thread
        ThreadLauncher.start(contactsReadCallback, "nlp_read_contacts");
    }

    public static void addFinderListener(EventDispatcher.Listener l) {
        finderListeners.addListener(l);
    }

    public static void addPlaceRemovedListener(EventDispatcher.Listener l) {
        placeRemovedListeners.addListener(l);
    }

    public static void addRouterListener(EventDispatcher.Listener l) {
        routerListeners.addListener(l);
    }

    public static synchronized PlaceQuery findFinderAccepting(Intention.Field field) {
        synchronized (finders) {
            for(PlaceQuery finder : getFinders()) {
                if(finder.acceptsField(field)) {
                    return finder;
                }
            }
        }
        return null;
    }

    public static synchronized PlaceQuery findFinderByField(Intention.Field field) {
        for (PlaceQuery finder : getFinders()) {
            if (finder.getField() == field) {
                return finder;
            }
        }
        return null;
    }

    /**
     * A null or invalid place returns null without scanning, and only active finders are searched.
     */
    public static synchronized PlaceQuery findFinderOf(Waypoint place) {
        if (place == null || !place.isValid())
            return null;

        synchronized (finders) {
            for (PlaceQuery finder : finders) {
                if (finder.isActive() && finder.getPlaces().contains(place))
                    return finder;
            }
        }

        return null;
    }

    public static synchronized PlaceQuery findFinderByPlaceLink(PlaceLink pl) {
        if (pl != null) {
            synchronized (finders) {
                for (PlaceQuery finder : finders) {
                    if (!finder.isActive())
                        continue;

                    for (PlaceLink pl2 : finder.getPlaceLinks()) {
                        if (pl2.equals(pl))
                            return finder;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Unlike findFinderOf, inactive finders are also counted, so the index is a position in the
     * full list. Returns -1 for a null, invalid or absent place.
     */
    public static synchronized int indexOfFinderContaining(Waypoint place) {
        if (place != null && place.isValid()) {
            int index = 0;

            synchronized (finders) {
                for (PlaceQuery finder : finders) {
                    if (finder.getPlaces().contains(place))
                        return index;

                    index++;
                }
            }
        }
        return -1;
    }

    /**
     * If the finder is not the active one, removing and re-adding it moves it to the front, so it
     * becomes the active one. removeFinder fires placeRemoved for every remaining place first. If
     * NlpUtils.isValidCandidate rejects the shrunken finder, it is gone for good.
     */
    public static synchronized boolean removePlace(Waypoint place) {
        PlaceQuery finder = findFinderOf(place);

        if (finder != null) {
            finder.removePlace(place);

            if (getActiveFinder() != finder) {
                removeFinder(finder);
                addFinder(finder);
            }
            return true;
        }

        return false;
    }

    /**
     * Returns true whenever some finder has a matching place, even if findPlace then yields null
     * and nothing is removed.
     */
    public static synchronized boolean findPlaceNearRemove(String subject) {
        PlaceQuery finder = findFinderContaining(subject);

        if (finder != null) {
            Waypoint r = finder.findPlace(subject);

            if (r != null) {
                finder.removePlace(r);
            }

            if (getActiveFinder() != finder) {
                removeFinder(finder);
                addFinder(finder);
            }
            return true;
        }
        return false;
    }

    /**
     * Finders are kept most recent first and capped at Settings.s_findersSize. An existing finder
     * is moved to the front, and a new one evicts the last when the list is full. For example,
     * with a capacity of 5, a sixth new finder evicts the one at index 4.
     */
    public static synchronized void addFinder(PlaceQuery finder) {
        if (!NlpUtils.isValidCandidate(finder))
            return;

        synchronized (finders) {

            // Moving goes through removeFinder, so listeners hear placeRemoved for each of this
            // finder's places even though the finder stays in the store.
            if (finders.contains(finder)) { // Move to top.
                removeFinder(finder);
            } else {
                if (finders.size() == Settings.s_findersSize) { // delete last when full.
                    removeFinder(finders.get(Settings.s_findersSize - 1));
                }
            }
            Log2.d("here_nlp", "Collection:Store finder:" + finder.getSubject() + " id:" + finder.getId() + " Size:" + finder.getSize());
            finders.add(0, finder);

            printFinders(true);
        }
    }

    public static synchronized PlaceQuery findFinderContaining(String placePart) {
        synchronized (finders) {
            for (PlaceQuery f : finders) {
                for (Waypoint r : f.getPlaces()) {
                    if (r.matches(placePart))
                        return f;
                }
            }
        }

        return null;
    }

    public static synchronized Waypoint findPlaceByName(String placePart) {
        synchronized (finders) {
            for (PlaceQuery f : finders) {
                for (Waypoint r : f.getPlaces()) {
                    if (r.matches(placePart))
                        return r;
                }
            }
        }

        return null;
    }

    // Returns the place held by the most recently used finder
    public static synchronized Waypoint findFirstPlaceInFinders(List<Waypoint> rs) {
        Waypoint found = null;
        synchronized (finders) {
            // Starts at the last index so that any containing finder qualifies. Because the test
            // is <=, a later place in rs found in the same finder replaces an earlier one. Returns
            // null for an empty rs or when no place is found.
            int lowestFinderIndex = finders.size() -1;

            for (Waypoint r : rs) {
                int index = indexOfFinderContaining(r);

                if (index != -1 && index <= lowestFinderIndex) {
                    found = r;
                    lowestFinderIndex = index;
                }
            }
        }
        return found;
    }

    public static synchronized Waypoint findPlaceAt(GeoCoordinate q) {
        // Finders iteration
        if (q != null && q.isValid()) {
            synchronized (finders) {
                for (PlaceQuery f : finders) {
                    List<Waypoint> rs = f.getPlaces();

                    if(rs != null) {
                        // Search each place result
                        for(Waypoint r : rs) {
                            GeoCoordinate c = r.getCoordinate();

                            // Returns the first place closer than s_placeCoordinatesNoiseM metres
                            // to q, searching finders from most recent.
                            if (c != null && c.isValid() && c.distanceTo(q) < Settings.s_placeCoordinatesNoiseM)
                                return r;
                        }
                    }
                }
            }
        }

        return null;
    }

    public static synchronized Waypoint findPlaceNear(String name, GeoCoordinate targetCoordinate) {
        if (!NlpUtils.isValidCoordinate(targetCoordinate))
            return null;

        for (PlaceQuery q : getFinders()) {
            for (Waypoint r : q.getPlaces()) {
                if (r.matches(name)) {
                    GeoCoordinate geo = r.getCoordinate();
                    if (geo == null)
                        continue;
                    double distanceM = targetCoordinate.distanceTo(geo);

                    // Requires both a name match and a distance strictly below the threshold.
                    if (distanceM < Settings.s_samePlaceDistanceThreasholdM)
                        return r;
                }
            }
        }

        return null;
    }

    public static synchronized ArrayList<PlaceQuery> getFinders() {
        return finders;  // Care should be taken while using it cause the elements are moved to the front as they are used.
    }

    public static synchronized PlaceQuery getFirstFinder() {
        if (!getFinders().isEmpty()) {
            return getFinders().get(0);
        }
        return null;
    }

    /**
     * The active finder is simply the first one, or null when the store is empty.
     */
    public static synchronized PlaceQuery getActiveFinder() {
        return getFirstFinder();
    }

    public static synchronized RouteCalculation findRouterOf(NlpRouteSession route) {
        for (RouteCalculation router : getRouters()) {
            for (NlpRouteSession route2 : router.getRouteWrappers()) {
                if (route2 == route) {
                    return router;
                }
            }
        }
        return null;
    }

    public static synchronized RouteCalculation findActiveRouter() {
        for (RouteCalculation router : NlpStore.getRouters()) {
            for (NlpRouteSession rs : router.getRouteWrappers()) {
               if(rs != null && rs.hasRoute() && rs.isRoutePinned())
                return router;
            }
        }
        return null;
    }

    /**
     * Returns the first pinned session that has a route, checking routers from most recent.
     */
    public static synchronized NlpRouteSession findActiveRouteCandidate() {
        for (RouteCalculation router : getRouters()) {
            for (NlpRouteSession routeSession : router.getRouteWrappers()) {
                if (routeSession != null && routeSession.hasRoute() && routeSession.isRoutePinned())
                    return routeSession;
            }
        }
        return null;
    }

    public static synchronized NlpRouteSession findCandidateForRoute(Route r) {
        for(RouteCalculation router : getRouters()) {
            for (NlpRouteSession candidate : router.getRouteWrappers()) {
                if(candidate.matchesRoute(r))
                    return candidate;
            }
        }
        return null;
    }

    /**
     * For a primary route, the passed router is replaced by whichever stored router already holds
     * its selected session. That router is removed here so it is re-inserted at the front. If no
     * stored router holds the session, nothing is added.
     */
    public static synchronized void addRouter(RouteCalculation router) {
        if (router.isPrimaryRoute()) {
            router = findRouterOf(router.getSelectedRoute());

            if (NlpUtils.isValidItem(router)) {
                routers.remove(router);
            }
        }

        if (NlpUtils.isValidItem(router)) {
            // Same capacity rule as finders. removeRouter notifies routerListeners for each
            // session before the router is dropped.
            if (routers.size() == Settings.s_mroutersSize) {
                removeRouter(routers.get(Settings.s_mroutersSize - 1));
            }
            routers.add(0, router);
        }
    }

    public static synchronized boolean removeRouter(RouteCalculation router) {
        if (router == null)
            return false;

        for (NlpRouteSession rs : router.getRouteWrappers()) {
            routerListeners.dispatch(null, rs);
        }

        return routers.remove(router);
    }

    public static synchronized ArrayList<RouteCalculation> getRouters() {
        return routers;
    }

    public static synchronized boolean removeFinder(PlaceQuery finder) {
        if (finder == null)
            return false;

        Log2.e("here_nlp", "*** Remove finder:" + finder.getId() + ":" + finder.getSubject());
        for (Waypoint r : finder.getPlaces()) {
            placeRemovedListeners.dispatch(null, r);

        }

        return finders.remove(finder);
    }

    /**
     * Unlike removeFinder and removeRouter, this clears without notifying any listener. It returns
     * true only if something was stored.
     */
    public static synchronized boolean clearAll() {
        boolean cleared = !finders.isEmpty() || !routers.isEmpty();

        finders.clear();
        routers.clear();

        return cleared;
    }

    public static synchronized void printFinders(boolean showItems) {
        if (!NlpImpl.isDebuggable())
            return;

        Log2.e("here_nlp", "*** PRINT ALL FINDERS:");
        for (PlaceQuery finder : getFinders()) {
            if (showItems) {
                finder.printItems();
            } else {
                Log2.e("here_nlp", String.format(" ID:%d Subject:[%s]", finder.getId(), finder.getSubject()));
            }
        }
    }

    public static Context getContext() {
        return appContext;
    }


    // ------------------- Contacts cache --------------------------------------------
    public static ArrayList getContactCache() {
        return contactCache;
    }

    public static ArrayList setContactCache(ArrayList items) {
        return (contactCache = items);
    }

    /**
     * Both sides are cleaned and compared by suffix through matchSuffix. Returns null while the
     * contact cache is still unloaded.
     */
    public static ContactIndex.ContactEntry findContactByAlias(String alias) {
        if (contactCache == null) {
            return null;
        }

        alias = NlpUtils.cleanPhoneNumber(alias);
        for (ContactEntry ce : contactCache) {
            for (String al : ce.aliases) {
                String a2 = NlpUtils.cleanPhoneNumber(al);
                
                if (NlpUtils.matchSuffix(alias, a2) != null) {
                    return ce;
                }
            }
        }

        return null;
    }

    public static ContactEntry findContactByName(String name) {
        // Reads the field once, so the loop keeps using one list even if setContactCache replaces
        // it meanwhile.
        ArrayList<ContactEntry> contacts = contactCache;
        if (contacts == null) {
            return null;
        }

        for (ContactEntry ce : contacts) {
            for (String nm : ce.names) {
                // Accepts names within edit distance 1, so "Jon" matches "John". The first such
                // contact in cache order wins.
                int l = NlpUtils.levenshteinDistance(nm, name);
                if (l < 2) {
                    return ce;
                }
            }
        }

        return null;
    }

    /**
     * Returns the stored alias as written, not its cleaned form.
     */
    public static String findMatchingAlias(ContactEntry ce, String alias) {
        if (contactCache == null || ce == null) {
            return null;
        }

        alias = NlpUtils.cleanPhoneNumber(alias);
        for (String al : ce.aliases) {
            String a2 = NlpUtils.cleanPhoneNumber(al);
            if (NlpUtils.matchSuffix(alias, a2) != null) {
                return al;
            }
        }

        return null;
    }

    /**
     * Runs on the background thread started by init. Contact lookups return null until this has
     * stored the cache, after which finderListeners receive the list.
     */
    public static final Runnable contactsReadCallback = new Runnable() {
        @Override
        public void run() {
            Log2.d("here_nlp", "Cache: m_readAllContacts callback");
            setContactCache(ContactIndex.readContacts(getContext()));
            finderListeners.dispatch(this, getContactCache());
        }
    };


} // NlpStore
