/*
 * Models a saved or searched place that Android can pass between components as a Parcelable and
 * that sorts nearest-first by distance. The int type field carries favourite, history and tag
 * flags. The static is/make helpers read and rewrite those flags by turning type into a padded
 * binary string. getName prefers mockName over the real name, and equality rests solely on a
 * non-empty placeId.
 */
package calvinix.lechal.pod.location_data_models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Place implements Parcelable, Comparable<Place> {

    public String placeId;
    public int serverId;
    public String name;
    public double distance;
    public String secondaryName;
    /**
     * Initialised here so the Parcel constructor can fill it with readList, which appends to the
     * existing list rather than creating one.
     */
    public List<Integer> placeTypes = new ArrayList<>();
    public LatLng latLng;
    public String mockName;
    public long updated;
    public boolean isSynced;
    public String w3w;
    public int type;

    public Place() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read and corrupts the object.
     */
    private Place(Parcel in) {
        name = in.readString();
        secondaryName = in.readString();
        placeId = in.readString();
        in.readList(placeTypes, Integer.class.getClassLoader());
        latLng = in.readParcelable(LatLng.class.getClassLoader());
        mockName = in.readString();
        w3w = in.readString();
        type = in.readInt();
        isSynced = in.readByte() == 1;
        updated = in.readLong();
        distance = in.readDouble();
        serverId = in.readInt();
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    // type is a bit mask padded to five binary digits: 2 = tag, 4 = favourite, 8 = history
    public static boolean isFavourite(Place place) {
        // Worked example: type 12 gives "1100", padded to "01100"; the third character from the
        // right is '1', so the place is a favourite.
        String binary = Integer.toBinaryString(place.getType());
        if (TextUtils.isEmpty(binary)) {
            return false;
        }
        while (binary.length() < 5) {
            binary = "0" + binary;
        }
        return (Integer.parseInt(String.valueOf(binary.charAt(binary.length() - 3))) == 1);
    }

    public static boolean isHistory(Place place) {
        String binary = Integer.toBinaryString(place.getType());
        if (TextUtils.isEmpty(binary)) {
            return false;
        }
        while (binary.length() < 5) {
            binary = "0" + binary;
        }
        // Reads the fourth digit from the right, the value-8 bit; type 12 ("01100") is therefore
        // also history.
        return (Integer.parseInt(String.valueOf(binary.charAt(binary.length() - 4))) == 1);
    }

    public static boolean isTag(Place place) {
        String binary = Integer.toBinaryString(place.getType());
        if (TextUtils.isEmpty(binary)) {
            return false;
        }
        while (binary.length() < 5) {
            binary = "0" + binary;
        }
        // Reads the second digit from the right, the value-2 bit; type 12 has it clear, so isTag
        // returns false.
        return (Integer.parseInt(String.valueOf(binary.charAt(binary.length() - 2))) == 1);
    }

    public static Place makeFavourite(Place place, boolean shouldAddToFavourite) {
        String binary = Integer.toBinaryString(place.getType());
        if (TextUtils.isEmpty(binary)) {
            place.setType(4);
        }
        while (binary.length() < 5) {
            binary = "0" + binary;
        }
        // Rewrites the digit at index 2 counted from the left, which is the value-4 bit only while
        // the padded string has five digits, that is type below 32. Example: type 8 ("01000") with
        // true becomes "01100", so type is set to 12.
        binary = binary.substring(0, 2) + (shouldAddToFavourite ? "1" : "0") + binary.substring(3);
        place.setType(Integer.parseInt(binary, 2));
        return place;
    }

    public static Place makeHistory(Place place, boolean isAddedToHistory) {
        String binary = Integer.toBinaryString(place.getType());
        if (TextUtils.isEmpty(binary)) {
            place.setType(8);
        }
        while (binary.length() < 5) {
            binary = "0" + binary;
        }
        // Index 1 from the left is the value-8 bit in a five-digit string; type 4 ("00100") with
        // true becomes "01100", type 12.
        binary = binary.substring(0, 1) + (isAddedToHistory ? "1" : "0") + binary.substring(2);
        place.setType(Integer.parseInt(binary, 2));
        return place;
    }

    public static Place makeTag(Place place, boolean isTagged) {
        String binary = Integer.toBinaryString(place.getType());
        if (TextUtils.isEmpty(binary)) {
            place.setType(2);
        }
        while (binary.length() < 5) {
            binary = "0" + binary;
        }
        // Index 3 from the left is the value-2 bit in a five-digit string; type 12 ("01100") with
        // true becomes "01110", type 14.
        binary = binary.substring(0, 3) + (isTagged ? "1" : "0") + binary.substring(4);
        place.setType(Integer.parseInt(binary, 2));
        // Untagging clears mockName, so getName falls back to the real name afterwards.
        if (!isTagged) {
            place.setMockName("");
        }
        return place;
    }

    @Override
    public boolean equals(Object aObj) {
        // Two places are equal only when both have a non-empty placeId and the ids match; a place
        // with no id equals nothing, not even itself.
        if (aObj == null || !(aObj instanceof Place) || TextUtils.isEmpty(placeId)) {
            return false;
        }
        Place place = (Place) aObj;
        return (!TextUtils.isEmpty(place.getPlaceId()) && placeId.equals(place.getPlaceId()));
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    /**
     * A non-empty mockName overrides the stored name; getRealName always returns name.
     */
    public String getName() {
        if (TextUtils.isEmpty(mockName)) {
            return name;
        }
        return mockName;
    }

    public String getRealName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getSecondaryName() {
        return secondaryName;
    }

    public void setSecondaryName(String mSecondaryName) {
        this.secondaryName = mSecondaryName;
    }

    public List<Integer> getPlaceTypes() {
        return placeTypes;
    }

    public void setPlaceTypes(List<Integer> placeTypes) {
        this.placeTypes = placeTypes;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getMockName() {
        return mockName;
    }

    public void setMockName(String mockName) {
        this.mockName = mockName;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long date) {
        this.updated = date;
    }

    public String getW3w() {
        return w3w;
    }

    public void setW3w(String w3w) {
        this.w3w = w3w;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes twelve values in the order the Parcel constructor reads them; flags are handed on
        // to writeParcelable for latLng.
        dest.writeString(name);
        dest.writeString(secondaryName);
        dest.writeString(placeId);
        dest.writeList(placeTypes);
        dest.writeParcelable(latLng, flags);
        dest.writeString(mockName);
        dest.writeString(w3w);
        dest.writeInt(type);
        dest.writeByte((byte) (isSynced ? 1 : 0));
        dest.writeLong(updated);
        dest.writeDouble(distance);
        dest.writeInt(serverId);
    }

    @Override
    public int compareTo(Place place) {
        // Orders by ascending distance, so sorting a list puts the nearest place first; equal
        // distances, or a NaN on either side, give 0.
        if (this.distance < place.distance) {
            return -1;
        }
        if (this.distance > place.distance) {
            return 1;
        }
        return 0;
    }
}
