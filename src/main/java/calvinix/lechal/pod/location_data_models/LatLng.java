/*
 * Holds a latitude and longitude and writes them to a Parcel as two doubles, latitude first; the
 * CREATOR reads them back in that same order.
 */
package calvinix.lechal.pod.location_data_models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point in degrees. Also the Gson target of the geocoding JSON (location, northeast, southwest).
 */
public class LatLng implements Parcelable {

    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first double read becomes latitude,
            // matching the write order in writeToParcel.
            return new LatLng(in.readDouble(), in.readDouble());
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };

    public double latitude;
    public double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }
}
