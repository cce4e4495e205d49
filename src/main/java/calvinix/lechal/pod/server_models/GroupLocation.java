/*
 * GroupLocation is a Parcelable record of one group member: user id, image, name, integer status,
 * a location string and that location's name. It can only be built from a Parcel, and
 * writeToParcel writes the six fields in exactly the order the Parcel constructor reads them.
 * Location and location name are the only fields with setters, so they can be updated after the
 * object is rebuilt.
 */
package calvinix.lechal.pod.server_models;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupLocation implements Parcelable {
    public String userId;
    public String image;
    public String name;
    public int status;
    public String location;
    public String locationName;

    /**
     * Reads three strings, the int status, then two strings; this order must mirror writeToParcel,
     * or every later field would receive the wrong value.
     */
    public GroupLocation(Parcel in) {
        this.userId = in.readString();
        this.image = in.readString();
        this.name = in.readString();
        this.status = in.readInt();
        this.location = in.readString();
        this.locationName = in.readString();
    }

    public String getUserId() {
        return userId;
    }

    public String getImg() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.image);
        dest.writeString(this.name);
        dest.writeInt(this.status);
        dest.writeString(this.location);
        dest.writeString(this.locationName);
    }


    /**
     * Android looks up this static field to rebuild instances; createFromParcel delegates to the
     * Parcel constructor, and newArray only sizes an empty array.
     */
    public static final Parcelable.Creator<GroupLocation> CREATOR = new Parcelable.Creator<GroupLocation>() {
        @Override
        public GroupLocation createFromParcel(Parcel source) {
            return new GroupLocation(source);
        }

        @Override
        public GroupLocation[] newArray(int size) {
            return new GroupLocation[size];
        }
    };
}
