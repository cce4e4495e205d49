/*
 * Holds one location for the NLP code, built from a route maneuver, an NLP place, an address, a
 * plain string or a search-result link, with a process-wide counter giving each instance an id
 * that is also its hash code. The link constructor starts an asynchronous details request; its
 * callback stores the returned place and address and then calls loadIcon, which either fetches the
 * icon and lets imageListener store it and notify listeners, or notifies them at once. getTitle
 * and the address getters fall back through the fields in turn. The matching methods compare
 * search subject, title, address text and coordinate.
 */
package com.nokia.maps.nlp;

import android.annotation.SuppressLint;
import android.text.Html;
import android.text.Spanned;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.ContactDetail;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.Location;
import com.here.android.mpa.search.Place;
import com.here.android.mpa.search.PlaceLink;
import com.here.android.mpa.search.ResultListener;
import com.nokia.maps.EventDispatcher;
import com.nokia.maps.Log2;
import com.nokia.maps.PlacesLink;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * NLP position representation.
 *
 */
public class Waypoint {

    /**
     * Shared by all instances; each constructor calls incrementAndGet, so the first waypoint gets
     * id 1 and each later one the next number.
     */
    public static volatile AtomicInteger instanceCounter = new AtomicInteger(0);
    /**
     * Returned by hashCode while equals is not overridden, so equality stays object identity.
     */
    public final int instanceId;

    public String searchSubject = null;
    public String addressText = null;
    public String title = null;
    public Address address = null;
    public PlaceLink placeLink = null;
    public Maneuver maneuver = null;
    /**
     * Only meaningful with a maneuver: getDistance and getFormattedDistance ignore it otherwise.
     */
    public long distance = 0;
    public GeoCoordinate coordinate = null;
    public String iconUrl = null;
    public Image image = null;
    /**
     * Read and written through the synchronized setSelected and isSelected.
     */
    public volatile boolean selected = false;
    /**
     * Stays -1 until setIndex is called.
     */
    public int index = -1;
    /**
     * Set only by applyPlace after a successful details request; until then matchesTitle skips
     * alternative names and getContactValue returns null.
     */
    public Place place = null;
    /**
     * Each dispatch passes this waypoint as sender and null as data, once the icon step of
     * loadIcon has finished.
     */
    public final EventDispatcher listeners = new EventDispatcher();

    /**
     * Added to every ImageRequest that loadIcon starts; force is true so a fetched icon replaces
     * any image set earlier.
     */
    public final EventDispatcher.Listener imageListener = new EventDispatcher.Listener() {

        @Override
        public boolean onEvent(Object sender, Object data) {
            setImage((Image)data, true);
            listeners.dispatch(Waypoint.this, null);
            return false;
        }
    };

    /**
     * The maneuver must be non-null; its next road name becomes title, search subject and address
     * text alike.
     */
    public Waypoint(Maneuver maneuver, long distance) {
        instanceId = instanceCounter.incrementAndGet();
        this.maneuver = maneuver;
        this.coordinate = this.maneuver.getCoordinate();
        this.title = this.maneuver.getNextRoadName();
        this.searchSubject = this.addressText = this.title;
        this.distance = distance;
    }

    /**
     * With a null p every field stays null, so isValid returns false because there is no
     * coordinate.
     */
    public Waypoint(com.here.android.mpa.nlp.Place p) {
        instanceId = instanceCounter.incrementAndGet();
        if(p != null) {
            this.searchSubject = p.getName();
            this.title = p.getName();
            this.coordinate = p.getCoordinate();
            this.placeLink = p.getPlaceLink();
            this.address = p.getAddress();
            if(this.address != null) {
                this.addressText = this.address.getText();
            }
        }
    }

    /**
     * A new GeoCoordinate is built from the argument's parts, so later changes to the caller's
     * object do not reach this one. Empty title and subject make getTitle fall back to the
     * address.
     */
    public Waypoint(Address address, GeoCoordinate coordinate) {
        instanceId = instanceCounter.incrementAndGet();
        this.searchSubject = "";
        this.title = "";
        this.coordinate = new GeoCoordinate(
            coordinate.getLatitude(),
            coordinate.getLongitude(),
            coordinate.getAltitude());
        setAddress(address);
    }

    /**
     * addressText stays null here, so address matching compares only against null.
     */
    public Waypoint(String address, GeoCoordinate coordinate) {
        instanceId = instanceCounter.incrementAndGet();
        this.searchSubject = address;
        this.coordinate = new GeoCoordinate(
            coordinate.getLatitude(),
            coordinate.getLongitude(),
            coordinate.getAltitude());
        this.title = address;
    }

    /**
     * The listener is registered before requestDetails runs, so it is already in place when the
     * details callback dispatches.
     */
    @SuppressWarnings("deprecation")
    public Waypoint(String searchQuery, PlaceLink placeLink,
            EventDispatcher.Listener listener) {
        instanceId = instanceCounter.incrementAndGet();
        this.placeLink = placeLink;
        this.searchSubject = searchQuery;
        this.title = this.placeLink.getTitle();
        if(NlpUtils.isNonEmpty(this.title)) {
            // For example title "Cafe" and vicinity "Main St<br/>Berlin" give "Cafe," followed by
            // the vicinity with its HTML markup removed.
            this.addressText =
                this.title + "," + Html.fromHtml(placeLink.getVicinity()).toString();
        }
        else {
            Spanned htmlVicinity = Html.fromHtml(placeLink.getVicinity());
            this.addressText = htmlVicinity.toString();
        }
        this.coordinate = this.placeLink.getPosition();
        listeners.addListener(listener);
        requestDetails(this.placeLink);
    }

    /**
     * An explicitly set iconUrl wins; with a link and no iconUrl, the link's icon URL is used.
     */
    public String getIconUrl() {
        if(placeLink != null) {
            if(this.iconUrl != null) {
                return this.iconUrl;  
            }
            return placeLink.getIconUrl();
        }
        return this.iconUrl;
    }

    public PlaceLink getPlaceLink() {
        return placeLink;
    }

    /* General access*/
    public GeoCoordinate getCoordinate() {
        return coordinate;
    }


    public boolean hasPlaceLink() {
        return placeLink != null;
    }

    public boolean hasAddress() {
        return address != null;
    }

    public String getSearchSubject() {
        return searchSubject;
    }

    /* Also becomes the title while no title is set. */
    public Waypoint setSearchSubject(String searchSubject) {
        this.searchSubject = searchSubject;
        if(!NlpUtils.isNonEmpty(title)) {
            this.title = this.searchSubject;
        }
        return this;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * Prefers the Address text with HTML stripped; with no Address or empty text it returns
     * addressText, which may be null.
     */
    public String getAddressString() {
        if (address != null && !address.getText().isEmpty()) {
            return Html.fromHtml(address.getText()).toString();
        }
        return addressText;
    }

    /**
     * Like the other part getters below, falls back to the whole addressText when there is no
     * Address, so the result may be a full address line rather than one part.
     */
    public String getCity() {
        if(address != null) {
            return address.getCity();
        }
        return addressText;
    }

    public String getStreet() {
        if(address != null) {
            return address.getStreet();
        }
        return addressText;
    }

    /**
     * A null address leaves the earlier addressText in place.
     */
    public void setAddress(Address address) {
              this.address = address;
            if (this.address != null) {
                this.addressText = this.address.getText();
            }

    }

    public String getHouseNumber() {
        if(address != null) {
            return address.getHouseNumber();
        }
        return addressText;
    }

    public String getPostalCode() {
        if(address != null) {
            return address.getPostalCode();
        }
        return addressText;
    }

    public String getPhone() {
        return getContactValue("phone");
    }

    /**
     * Tries the stored title, then the link title, then "house,street,city" from the address, then
     * the search subject, else "". For example house "5", street "Main St", city "Berlin" gives
     * "5,Main St,Berlin".
     */
    public String getTitle() {

        if(NlpUtils.isNonEmpty(title)) {
            return title;
        }

        if(placeLink != null) {
            return placeLink.getTitle();
        }
        else if(address != null) {
            String name = "";
            name += getHouseNumber() + ",";
            name += getStreet() + ",";

            name+= getCity();

            return name;
        }
        else if(NlpUtils.isNonEmpty(searchSubject)) {
            return searchSubject;
        }

        return "";
    }

    /**
     * The title is combined with the street through Strings.s_placeOnStreet only when it does not
     * already contain the street, ignoring case, so "Cafe" on "Main St" is combined but "Main St"
     * on "Main St" is not.
     */
    public String getDisplayTitle() {
        String title = getTitle();

        if(hasAddress()) {
            String street = getStreet();
            if(NlpUtils.isNonEmpty(title) && NlpUtils.isNonEmpty(street)) {
                if(!title.toLowerCase().contains(street.toLowerCase())) {
                    title = String.format(Strings.s_placeOnStreet, title, street);
                }
            }
        }
        return title;
    }

    /**
     * A null image is ignored; without force only the first image is kept.
     */
    public Waypoint setImage(Image image, boolean force) {
        if (image != null) {
            if (this.image == null || force) {
                this.image = image;
            }
        }
        return this;
    }

    /* Navigation specific*/
    public boolean hasManeuver() {
        return maneuver != null;
    }

    /**
     * The long distance is cast to int.
     */
    public int getDistance() {
        if(hasManeuver()) {
            return (int)distance;
        }
        return 0;
    }

    public String getFormattedDistance(String decimalSeparator) {
        return hasManeuver()
            ? NlpUtils.formatDistance((int)distance, decimalSeparator)
            : "";
    }

    public Waypoint setIndex(int index) {
        this.index = index;
        return this;
    }

    public synchronized Waypoint setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public synchronized boolean isSelected() {
        return selected;
    }

    /**
     * Overwrites the title with the search subject even when that is null or empty.
     */
    public Waypoint copySubjectToTitle(String proposedTitle) {
        this.title = this.searchSubject;
        return this;
    }

    /* Matching. */
    public boolean isValid() {
        // Needs a valid coordinate plus at least one non-null maneuver, subject, title or address
        // text; empty strings count as present.
        return coordinate != null
               && coordinate.isValid()
               && (maneuver != null
                || searchSubject != null
                || title != null
                || addressText != null);
    }

    public Waypoint addListener(EventDispatcher.Listener listener) {
        listeners.addListener(listener);
        return this;
    }

    /**
     * loadIcon runs whether or not the request succeeded, so listeners are notified even when
     * details fail.
     */
    private void requestDetails(PlaceLink placeLink) {
        placeLink.getDetailsRequest().execute(new ResultListener<Place>() {

            @Override
            public void onCompleted(Place place, ErrorCode error) {
                if(error == ErrorCode.NONE) {
                    applyPlace(place);
                }
                /* Notify listener about place details. */
                loadIcon();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void applyPlace(Place place) {
        if(place != null) {
            this.place = place;
            Location location = this.place.getLocation();
            if(location != null) {
                // Only the Address changes; addressText keeps its earlier value, but
                // getAddressString now prefers the new Address text.
                this.address = location.getAddress();
            }
        }
    }

    /**
     * Each call starts a new image request. With no URL or no ready engine, listeners are notified
     * at once; otherwise imageListener notifies them after the image arrives.
     */
    public Waypoint loadIcon() {
        String iconUrl = getIconUrl();
        if(NlpUtils.isNonEmpty(iconUrl) && NlpUtils.isEngineReady()) {
            ImageRequest imageReq = new ImageRequest(iconUrl);
            
            imageReq.listeners.addListener(imageListener);
            imageReq.start();
        }
        else {
            listeners.dispatch(this, null);
        }

        return this;
    }

    public int hashCode() {
        return instanceId;
    }

    @SuppressLint("DefaultLocale")
    public boolean matchesAddressText(String addressStr) {

        // Two nulls count as a match; otherwise both sides are trimmed and compared ignoring case,
        // so " Main St " matches "main st".
        if(addressStr == null && addressText == null) {
            return true;
        }

        if(addressStr == null || addressText == null) {
            return false;
        }

        addressStr = addressStr.trim();
        return addressText.trim().compareToIgnoreCase(addressStr) == 0;
    }

    @SuppressLint("DefaultLocale")
    public boolean matchesSearchSubject(String subject) {
        // Unlike address matching, a null on either side never matches.
        if(subject == null || searchSubject == null) {
            return false;
        }
        subject = subject.trim();
        return searchSubject.trim().compareToIgnoreCase(subject) == 0;

    }

    /**
     * A match is an edit distance below 2, so at most one edit: "cafe" matches "cafes". Our
     * title, the alternative names and the trimmed argument are all lowercased here.
     * Alternative names are checked only once place details exist, and only those for the default
     * locale's language.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("DefaultLocale")
    public boolean matchesTitle(String title) {
        if(title == null) {
            return false;
        }
        title = title.trim().toLowerCase();
        String ourTitle = getTitle();
        if(ourTitle == null) {
            return false;
        }
        int distance = NlpUtils.levenshteinDistance(ourTitle.toLowerCase(), title);
        if(distance < 2) {
            return true;
        }
        if(place == null) {
            return false;
        }
        Map<String, List<String>> altNames = this.place.getAlternativeNames();
        if(altNames == null || altNames.isEmpty()) {
            return false;
        }
        String langKey = Locale.getDefault().getLanguage();
        List<String> altNamesStrings = altNames.get(langKey);
        if(altNamesStrings == null) {
            return false;
        }
        for(String alternativeName: altNamesStrings) {
            distance = NlpUtils.levenshteinDistance(alternativeName.toLowerCase(), title);
            if(distance < 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares with GeoCoordinate.equals; this waypoint's own coordinate must be non-null.
     */
    public boolean isSameCoordinate(Waypoint rhs) {
        if(rhs != null && rhs.isValid()) {
            return this.getCoordinate().equals(rhs.getCoordinate());
        }
        return false;
    }

    public boolean isEquivalentTo(Waypoint rhs) {
        // Validity is checked before identity, so an invalid waypoint is not equivalent even to
        // itself. After that, subject, title, address text and coordinate must all match.
        if(rhs == null || !rhs.isValid()) {
            return false;
        }
        if(rhs == this) {
            return true;
        }
        if(!matchesSearchSubject(rhs.getSearchSubject())) {
            return false;
        }
        if(!matchesTitle(rhs.getTitle())) {
            return false;
        }
        if(!matchesAddressText(rhs.getAddressString())) {
            return false;
        }
        if(!isSameCoordinate(rhs)) {
            return false;
        }

        return true;
    }

    /**
     * Any one of subject, title or address text matching the whole query is enough.
     */
    public boolean matches(String userQuery) {
        if(userQuery == null || userQuery.isEmpty()) {
            return false;
        }

        if(matchesSearchSubject(userQuery)) {
            return true;
        }

        if(matchesTitle(userQuery)) {
            return true;
        }
        if(matchesAddressText(userQuery)) {
            return true;
        }
        return false;
    }

    public void logDetails() {

        // Logs only when the NLP implementation reports a debuggable build; the coordinate line at
        // the end needs a non-null coordinate.
        if(!NlpImpl.isDebuggable()) {
            return;
        }

        if(address != null) {
            Log2.d("here_nlp", ">> NlpPlace(as address):");
            Log2.d("here_nlp", "    Search Subject:" + getSearchSubject());
            Log2.d("here_nlp", "    Title:" + getTitle());
            Log2.d("here_nlp", "    House:" + getHouseNumber());
            Log2.d("here_nlp", "    Street:" + getStreet());
            Log2.d("here_nlp", "    City:" + getCity());
            Log2.d("here_nlp", "    Postal Code:" + getPostalCode());
            Log2.d("here_nlp", "    Address string:" + getAddressString());
        }
        else {
            Log2.d("here_nlp", ">> NlpPlace(as PlaceLink):");
            Log2.d("here_nlp", "    Search Subject:" + getSearchSubject());
            Log2.d("here_nlp", "    Title:" + getTitle());
            Log2.d("here_nlp", "    PlaceLink:" + (placeLink!=null? PlacesLink.fromPlaceLink(placeLink).toString():""));
            Log2.d("here_nlp", "    Address string:" + getAddressString());
        }
        Log2.d("here_nlp", "    Coords:" + getCoordinate().toString());
    }

    /**
     * Returns the value of the first contact whose label equals label ignoring case; null when no
     * details were loaded or nothing matches. getPhone uses "phone".
     */
    public String getContactValue(String label) {
        if(place == null) {
            return null;
        }

        @SuppressWarnings("deprecation")
        List<ContactDetail> contacts = place.getContacts();

        if(contacts == null || contacts.isEmpty()) {
            return null;
        }

        for(ContactDetail contact : contacts) {
            if(contact.getLabel().compareToIgnoreCase(label) == 0) {
                return contact.getValue();
            }
        }

        return null;
    }
    /**
     * Uses the raw title field, not the fallbacks of getTitle, so a waypoint with no title passes
     * a null or empty title.
     */
    public com.here.android.mpa.nlp.Place toHerePlace() {
      return new com.here.android.mpa.nlp.Place(title, coordinate).setAddress(address).setPlaceLink(placeLink);
    }
}
