/*
 * A category child entry with a title and a subtitle. It can be put in a Parcel, for example to
 * pass it inside a Bundle or Intent.
 */
package app.journey.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class ChildItem implements Parcelable {

    public String title;
    public String subtitle;

    public String getTitle() {
        return title;
    }

    public ChildItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written title first, then subtitle. The Parcel constructor must read them
        // back in that same order.
        dest.writeString(title);
        dest.writeString(subtitle);
    }

    public ChildItem(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
    }

    /**
     * CREATOR is the static factory Android looks up by name when it rebuilds ChildItem objects
     * and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ChildItem> CREATOR = new Parcelable.Creator() {
        @Override
        public ChildItem createFromParcel(Parcel source) {
            return new ChildItem(source);
        }

        @Override
        public ChildItem[] newArray(int size) {
            return new ChildItem[size];
        }
    };
}
