/*
 * GeoAnnotation is a Parcelable pair of an encoded point string and a name. getPoint decodes the
 * string with AppUtils.decodePolyline and returns only the first decoded coordinate, so point must
 * hold at least one encoded position.
 */
package calvinix.lechal.pod.server_models;

import android.os.Parcel;
import android.os.Parcelable;

import calvinix.lechal.pod.location_data_models.LatLng;

import app.route.util.AppUtils;

public class GeoAnnotation implements Parcelable {
    public String point;
    public String name;

    public GeoAnnotation(String point, String name) {
        this.point = point;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Decodes the whole string on each call and keeps index 0; an empty decode result makes get(0)
     * throw.
     */
    public LatLng getPoint() {
        return AppUtils.decodePolyline(point).get(0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes point before name, the same order the Parcel constructor reads them back; the two
     * must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.point);
        dest.writeString(this.name);
    }

    public GeoAnnotation(Parcel in) {
        this.point = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<GeoAnnotation> CREATOR = new Parcelable.Creator<GeoAnnotation>() {
        @Override
        public GeoAnnotation createFromParcel(Parcel source) {
            return new GeoAnnotation(source);
        }

        @Override
        public GeoAnnotation[] newArray(int size) {
            return new GeoAnnotation[size];
        }
    };
}
