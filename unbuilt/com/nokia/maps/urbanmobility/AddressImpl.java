/*
 * Keeps a fixed copy of one address record from the transit SDK model, with every optional text
 * field turned into a plain string and absent parking counts and permit flags left as null. The
 * constructor reads the source once into final fields; the getters, equals, hashCode and toString
 * only read those fields. toAddress wraps an instance into the public Address type through the
 * static factory, which setFactory must set before toAddress is called with a non-null address.
 */
package com.nokia.maps.urbanmobility;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.urbanmobility.Address;
import com.nokia.maps.ClassRegistry;
import com.nokia.maps.IntentionFactory;

/**
 * Internal representation of an urban mobility address.
 */
public class AddressImpl {
    /**
     * Shared by every instance and stays null until setFactory assigns it; toAddress reads it for
     * each non-null argument.
     */
    public static IntentionFactory<Address, AddressImpl> factory;

    public final GeoCoordinate coordinate;
    public final String name;
    public final String country;
    public final String countryCode;
    public final String state;
    public final String postalCode;
    public final String city;
    public final String district;
    public final String street;
    public final String houseNumber;
    public final String openingHours;
    /**
     * Unlike the text fields, spaces and parkingPermit hold null when the source has no value, so
     * callers must tell "unknown" apart from zero or false.
     */
    public final Integer spaces;
    public final String parkingId;
    public final Boolean parkingPermit;

    static {
        // Runs once, when the class is first loaded, before any constructor or static method of
        // this class can run.
        ClassRegistry.register(com.here.android.mpa.urbanmobility.Address.class);
    }

    /**
     * Every text field falls back to "", so an address with no district gives getDistrict() ""
     * rather than null. All fields are final, so the result cannot change after construction.
     */
    public AddressImpl(com.here.transit.sdk.requests.model.AddressData address) {
       this.coordinate = CoordinateUtils.toGeoCoordinate(address.coordinate);
        this.name = address.name.orElse("");
        this.country = address.country.orElse("");
        this.countryCode = address.countryCode.orElse("");
        this.state = address.state.orElse("");
        this.postalCode = address.postalCode.orElse("");
        this.city = address.city.orElse("");
        this.district = address.district.orElse("");
        this.street = address.street.orElse("");
        this.houseNumber = address.houseNumber.orElse("");
        this.openingHours = address.openingHours.orElse("");
        // Keeps null for a missing value instead of inventing a default count.
        this.spaces = address.spaces.orElse(null);
        this.parkingId = address.parkingId.orElse("");
        this.parkingPermit = address.parkingPermit.orElse(null);
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public Integer getSpaces() {
        return spaces;
    }

    public String getParkingId() {
        return parkingId;
    }

    public Boolean getParkingPermit() {
        return parkingPermit;
    }

    /**
     * Because absent text is stored as "", an address whose source name was missing equals one
     * whose source name was "". The instanceof test lets a subclass instance compare equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof AddressImpl)) return false;

        AddressImpl other = (AddressImpl) object;

        // Null-safe pattern repeated for each field: when this side is null, the other side must
        // be null too; otherwise the values must be equal.
        if (coordinate != null ? !coordinate.equals(other.coordinate) : other.coordinate != null) return false;
        if (name != null ? !name.equals(other.name) : other.name != null) return false;
        if (country != null ? !country.equals(other.country) : other.country != null) return false;
        if (countryCode != null ? !countryCode.equals(other.countryCode) : other.countryCode != null) return false;
        if (state != null ? !state.equals(other.state) : other.state != null) return false;
        if (postalCode != null ? !postalCode.equals(other.postalCode) : other.postalCode != null) return false;
        if (city != null ? !city.equals(other.city) : other.city != null) return false;
        if (district != null ? !district.equals(other.district) : other.district != null) return false;
        if (street != null ? !street.equals(other.street) : other.street != null) return false;
        if (houseNumber != null ? !houseNumber.equals(other.houseNumber) : other.houseNumber != null) return false;
        if (openingHours != null ? !openingHours.equals(other.openingHours) : other.openingHours != null) return false;
        if (parkingId != null ? !parkingId.equals(other.parkingId) : other.parkingId != null) return false;
        if (parkingPermit != null ? !parkingPermit.equals(other.parkingPermit) : other.parkingPermit != null) return false;
        // spaces is checked last, and its result is the method's result.
        return spaces != null ? spaces.equals(other.spaces) : other.spaces == null;
    }

    @Override
    public int hashCode() {
        // Folds the same fields as equals into one number, multiplying by 31 before each addition
        // and counting null as 0, so equal addresses hash alike. If every field hashed to 0, the
        // result would be 0.
        int result = coordinate != null ? coordinate.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (country != null ? country.hashCode() : 0);
        result = 31 * result + (countryCode != null ? countryCode.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (postalCode != null ? postalCode.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (district != null ? district.hashCode() : 0);
        result = 31 * result + (street != null ? street.hashCode() : 0);
        result = 31 * result + (houseNumber != null ? houseNumber.hashCode() : 0);
        result = 31 * result + (openingHours != null ? openingHours.hashCode() : 0);
        result = 31 * result + (spaces != null ? spaces.hashCode() : 0);
        result = 31 * result + (parkingId != null ? parkingId.hashCode() : 0);
        result = 31 * result + (parkingPermit != null ? parkingPermit.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Puts city first and prints the permit under the label pNr; spaces, parkingId and the
        // permit are printed without quotes, and null values print as null.
        final StringBuilder sb = new StringBuilder("AddressImpl{");
        sb.append("city='").append(city).append('\'');
        sb.append(", coordinate=").append(coordinate);
        sb.append(", name='").append(name).append('\'');
        sb.append(", country='").append(country).append('\'');
        sb.append(", countryCode='").append(countryCode).append('\'');
        sb.append(", state='").append(state).append('\'');
        sb.append(", postalCode='").append(postalCode).append('\'');
        sb.append(", district='").append(district).append('\'');
        sb.append(", street='").append(street).append('\'');
        sb.append(", houseNumber='").append(houseNumber).append('\'');
        sb.append(", openingHours='").append(openingHours).append('\'');
        sb.append(", spaces=").append(spaces);
        sb.append(", parkingId=").append(parkingId);
        sb.append(", pNr=").append(parkingPermit);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Sets intention factory for mapping {@link com.nokia.maps.urbanmobility.AddressImpl} to
     * {@link com.here.android.mpa.urbanmobility.Address}.
     *
     * @param factory the {@link com.nokia.maps.IntentionFactory} instance
     */
    public static void setFactory(IntentionFactory<Address, AddressImpl> factory) {
        AddressImpl.factory = factory;
    }

    /**
     * Static converter from {@link com.nokia.maps.urbanmobility.AddressImpl} to
     * {@link com.here.android.mpa.urbanmobility.Address}.
     *
     * @param address the address to be converted to the public API address type
     * @return the converted address
     */
    public static Address toAddress(AddressImpl address) {
        // A null address gives null without touching the factory; any other address is handed to
        // the factory's create.
        return address != null ? factory.create(address) : null;
    }
}
