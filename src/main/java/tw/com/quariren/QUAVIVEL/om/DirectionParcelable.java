/*
 * Packs a route summary into a Parcel so it can travel inside BusLocationParcelable or on its own:
 * two integer figures named distance and duration, plus an ordered list of map points. The two
 * ints are written first and the point list last, and the Parcel constructor reads them in the
 * same order.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class DirectionParcelable implements Parcelable {
    private int distance;
    private int duration;
    /**
     * The int constructor keeps this empty list, but the Parcel constructor replaces it with
     * whatever createTypedArrayList returns, which is null when a null list was written.
     */
    private ArrayList<LatLng> latlngs = new ArrayList<>();

    public DirectionParcelable(int distance, int duration) {
        this.distance = distance;
        this.duration = duration;
    }

    public DirectionParcelable(Parcel in) {
        distance = in.readInt();
        duration = in.readInt();
        // Passing LatLng's CREATOR tells the Parcel how to rebuild each element, matching
        // writeTypedList on the write side.
        latlngs = in.createTypedArrayList(LatLng.CREATOR);
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public ArrayList<LatLng> getLatlngs() {
        return latlngs;
    }

    public void setLatlngs(ArrayList<LatLng> latlngs) {
        this.latlngs = latlngs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(distance);
        dest.writeInt(duration);
        // writeTypedList stores no class name per element, so the read side must name LatLng's
        // CREATOR itself.
        dest.writeTypedList(latlngs);
    }

    public static final Creator<DirectionParcelable> CREATOR = new Creator<DirectionParcelable>() {
        @Override
        public DirectionParcelable createFromParcel(Parcel in) {
            return new DirectionParcelable(in);
        }

        @Override
        public DirectionParcelable[] newArray(int size) {
            return new DirectionParcelable[size];
        }
    };
}
