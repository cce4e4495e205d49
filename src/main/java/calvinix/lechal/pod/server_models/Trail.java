/*
 * Holds a trail's id, name, path points, time taken, creation time and annotations, and moves it
 * between components as a Parcel. A Parcel stores no field names, so writeToParcel and the CREATOR
 * must handle the same fields in the same order and with the same types. The two lists go through
 * the CREATORs of LatLng and GeoAnnotation.
 */
package calvinix.lechal.pod.server_models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import calvinix.lechal.pod.location_data_models.LatLng;

/**
 * A recorded trail: its path, the time it took and the places noted on the way.
 */
public class Trail implements Parcelable {

    public static final Creator<Trail> CREATOR = new Creator<Trail>() {
        @Override
        public Trail createFromParcel(Parcel in) {
            // Trail declares no constructor, so the default one makes an empty trail that the
            // reads below fill in.
            Trail trail = new Trail();
            trail.id = in.readInt();
            trail.name = in.readString();
            // createTypedArrayList gives back null when writeTypedList was given null, so a trail
            // with no points keeps null after the round trip.
            trail.points = in.createTypedArrayList(LatLng.CREATOR);
            trail.timeTaken = in.readLong();
            trail.createdAt = in.readLong();
            trail.geoAnnotations = in.createTypedArrayList(GeoAnnotation.CREATOR);
            return trail;
        }

        @Override
        public Trail[] newArray(int size) {
            return new Trail[size];
        }
    };

    public int id;
    public String name;
    public List<LatLng> points;
    public long timeTaken;
    public long createdAt;
    public List<GeoAnnotation> geoAnnotations;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
    }

    public long getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(long timeTaken) {
        this.timeTaken = timeTaken;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public List<GeoAnnotation> getGeoAnnotations() {
        return geoAnnotations;
    }

    public void setGeoAnnotations(List<GeoAnnotation> geoAnnotations) {
        this.geoAnnotations = geoAnnotations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with createFromParcel: int, string, point list, two longs,
        // annotation list. A new field must go in at the same place in both methods.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeTypedList(points);
        dest.writeLong(timeTaken);
        dest.writeLong(createdAt);
        dest.writeTypedList(geoAnnotations);
    }
}
