package com.here.android.mpa.nlp;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.PlaceLink;
import com.nokia.maps.Accessor;
import com.nokia.maps.Creator;
import com.nokia.maps.Logger;
import com.nokia.maps.annotation.HybridPlus;
import com.nokia.maps.nlp.PlaceImpl;

import java.io.IOException;
import java.io.Serializable;

/**
 * POIs relevant for the current user context.
 *
 * @hide
 */
@HybridPlus
public final class Place implements Serializable {

    static {
        // The accessor and creator are registered when the class loads, so the implementation side
        // can unwrap Place objects and wrap PlaceImpl objects without a public constructor.
        PlaceImpl.setAccessors(new Accessor<Place, PlaceImpl>() {
            @Override
            public PlaceImpl get(Place obj) {
                return getImpl(obj);
            }
        }, new Creator<Place, PlaceImpl>() {
            @Override
            public Place create(PlaceImpl aux) {
                // A null implementation maps to a null Place, so this path never produces a Place
                // whose m_pimpl is null.
                return aux != null ? new Place(aux) : null;
            }
        });
    }

    /**
     * Base PlaceImpl class that this Place instance wraps.
     */
    public PlaceImpl m_pimpl;

    /**
     * Serialization version uid.
     */
    public static final long serialVersionUID = 1L;

    /**
     * Creates a new place with specified name and coordinate.
     *
     * @param name
     *            Place display name.
     * @param coordinate
     *            Place coordinate.
     */
    public Place(String name, GeoCoordinate coordinate) {
        m_pimpl = new PlaceImpl(name, coordinate);
    }

    /**
     * Creates a new copy instance of the specified object.
     *
     * @param other
     *            Object to create copy of.
     */
    public Place(Place other) {
        // Builds a new PlaceImpl from the other place's one. A null argument throws
        // NullPointerException.
        m_pimpl = new PlaceImpl(other.m_pimpl);
    }

    /**
     * Wraps the given implementation as is, without copying it. This constructor is reached only
     * through the Creator registered above.
     */
    private Place(PlaceImpl impl) {
        m_pimpl = impl;
    }

    /**
     * Returns the implementation wrapped by the given place.
     *
     * @param instance
     *            Place instance.
     * @return The wrapped PlaceImpl.
     */
    public static PlaceImpl getImpl(Place instance) {
        return instance.m_pimpl;
    }

    /**
     * Reads the internal PlaceImpl instance.
     *
     * @param stream
     *            ObjectInputStream.
     *
     * @exception IOException
     * @exception ClassNotFoundException
     */
    private void readObject(java.io.ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        // Custom serialization stores only the wrapped PlaceImpl, so that object must itself be
        // serializable.
        m_pimpl = (PlaceImpl) stream.readObject();
    }

    /**
     * Writes out the internal PlaceImpl instance.
     *
     * @param stream
     *            ObjectOutputStream.
     * @exception IOException
     */
    private void writeObject(java.io.ObjectOutputStream stream)
            throws IOException {
        Logger.e("here_nlp", "writeObject out " + stream);
        // When m_pimpl is null, nothing is written after the log line.
        if (m_pimpl != null) {
            stream.writeObject(m_pimpl);
        }
    }

    /**
     * Compares the specified object to this instance of Place. Returns true if the specified
     * object is this instance, or if it is a Place that the wrapped PlaceImpl considers equal.
     *
     * @param other
     *            Object to compare Place to.
     * @return True if Places are the same, false otherwise.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!Place.class.isInstance(other)) {
            return false;
        }

        return m_pimpl.equals(other);
    }

    /**
     * Returns the address of the found POI.
     *
     * @return Address of POI.
     */
    public Address getAddress() {
        return m_pimpl.getAddress();
    }

    /**
     * Returns the coordinate of the found POI.
     *
     * @return Coordinate of POI.
     */
    public GeoCoordinate getCoordinate() {
        return m_pimpl.getCoordinate();
    }

    /**
     * Returns the name of the found POI.
     *
     * @return Name of POI.
     */
    public String getName() {
        return m_pimpl.getName();
    }

    /**
     * Returns the PlaceLink of the found POI.
     *
     * @return PlaceLink of POI.
     */
    public PlaceLink getPlaceLink() {
        return m_pimpl.getPlaceLink();
    }

    /**
     * Computes and returns a hash code value for this object. Returned value is dependent on the
     * hash code of the wrapped PlaceImpl.
     *
     * @return Hash code value.
     */
    @Override
    public int hashCode() {
        // Adds the constant 31 * 17 = 527 to the implementation's hash; for example, an
        // implementation hash of 3 gives 530.
        return 31 * 17 + m_pimpl.hashCode();
    }

    /**
     * Associates the Address the Place points to.
     *
     * @param address
     *            Address of the Place.
     * @return Returns this.
     */
    public Place setAddress(Address address) {
        // Each setter returns this so calls can be chained, and each changes the wrapped PlaceImpl
        // in place.
        m_pimpl.setAddress(address);
        return this;
    }

    /**
     * Associates the coordinate value of this found place.
     *
     * @param coordinate
     *            Coordinate of the Place.
     * @return Returns this.
     */
    public Place setCoordinate(GeoCoordinate coordinate) {
        m_pimpl.setCoordinate(coordinate);
        return this;
    }

    /**
     * Associates the display name of this found place.
     *
     * @param name
     *            Display name of the Place.
     * @return Returns this.
     */
    public Place setName(String name) {
        m_pimpl.setName(name);
        return this;
    }

    /**
     * Associates the PlaceLink the Place points to.
     *
     * @param link
     *            PlaceLink instance associated with this Place.
     * @return Returns this.
     */
    public Place setPlaceLink(PlaceLink link) {
        m_pimpl.setPlaceLink(link);
        return this;
    }

}
