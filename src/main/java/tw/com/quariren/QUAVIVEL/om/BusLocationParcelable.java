/*
 * Holds one position report, made of an id, coordinates, a timestamp and an integer direction, and
 * describes that position against two fixed stops. getStrDirector uses Location.distanceBetween to
 * test whether the point lies within 15 m of either stop, and otherwise turns willTo into a
 * heading label. Across a Parcel the date travels as epoch milliseconds with -1 for null, and an
 * optional DirectionParcelable is written after it.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class BusLocationParcelable implements Parcelable {

    private String id;
    private double lat;
    private double lng;
    private Date date = new Date();
    /**
     * 1 and -1 are the two values getStrDirector turns into a heading; any other value gives an
     * empty label.
     */
    private int willTo = 1;
    private DirectionParcelable directionParcelable;

    public BusLocationParcelable(String id, double lat, double lng,int willTo) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        // Stamps the current time at creation, unlike the other constructor, which stores the date
        // it is given.
        this.date = new Date();
        this.willTo = willTo;
    }

    public BusLocationParcelable(String id, double lat, double lng,int willTo, Date date) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.date = date;
        this.willTo = willTo;
    }

    public BusLocationParcelable(Parcel in) {
        id = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        long tmpDate = in.readLong();
        date = tmpDate == -1 ? null : new Date(tmpDate);
        willTo = in.readInt();
        directionParcelable = in.readParcelable(DirectionParcelable.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public DirectionParcelable getDirectionParcelable() {
        return directionParcelable;
    }

    public void setDirectionParcelable(DirectionParcelable directionParcelable) {
        this.directionParcelable = directionParcelable;
    }

    public int getWillTo() {
        return willTo;
    }

    public void setWillTo(int willTo) {
        this.willTo = willTo;
    }

    /**
     * Index 0 of the distanceBetween result is the distance in metres. Arrival wins over heading,
     * and when both stops are within 15 m the first test picks 榮總. Example: a point 10 m from 榮總
     * and 300 m from the other stop gives 已抵達榮總 whatever willTo holds.
     */
    public String getStrDirector(){
        // distances to the 榮總 stop and the 石牌捷運站 stop
        float[] distance = new float[5];
        Location.distanceBetween(lat, lng, 25.119753, 121.520011, distance);
        float[] distance2 = new float[5];
        Location.distanceBetween(lat, lng, 25.116019, 121.51592, distance2);
        if (distance[0] < 15 || distance2[0] < 15) {
            return "已抵達"+((distance[0] < 15) ?"榮總": "石牌捷運站");
        } else if (willTo ==1) {
            return "往石牌捷運站";
        } else if (willTo ==-1) {
            return "往榮總";
        }
        return "";
    }

    /**
     * The parameters shadow the fields, so this.lat and this.lng are the stored point; the result
     * is the distance in metres between the given point and this one.
     */
    public float distanceTo(double lat,double lng){
        float[] distance = new float[5];
        Location.distanceBetween(lat, lng, this.lat, this.lng, distance);
        return distance[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        // -1 marks a null date, so a Date whose time is exactly -1 ms would also read back as
        // null.
        dest.writeLong(date != null ? date.getTime() : -1);
        dest.writeInt(willTo);
        // Written last, so the Parcel constructor reads it last; a null value reads back as null.
        dest.writeParcelable(directionParcelable, flags);
    }

    public static final Creator<BusLocationParcelable> CREATOR = new Creator<BusLocationParcelable>() {
        @Override
        public BusLocationParcelable createFromParcel(Parcel in) {
            return new BusLocationParcelable(in);
        }

        @Override
        public BusLocationParcelable[] newArray(int size) {
            return new BusLocationParcelable[size];
        }
    };
}
