/*
 * Holds one referral clinic or pharmacy location as plain fields and moves it through a Parcel.
 * The Parcel constructor reads in the order writeToParcel writes and feeds those reads straight
 * into the field constructor. hosNo and hosSec travel through parcels but have no getters.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable referral clinic or pharmacy record (one RECORDS row of MobileWeb/refhinfo): its
 * number, name, address, coordinates, phone, departments, level and note.
 */
public class NIHRefLocatParcelable implements Parcelable {

    private String hosNo;
    private String name;
    private String address;
    private double lat;
    private double lng;
    private String phone;
    private String hosSec;
    private String hosLevel;
    private String note;

    /**
     * Stores the values as given, with no checks.
     */
    public NIHRefLocatParcelable(String hosNo, String name, String address, double lat, double lng, String phone, String hosSec, String hosLevel, String note) {
        this.hosNo = hosNo;
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
        this.phone = phone;
        this.hosSec = hosSec;
        this.hosLevel = hosLevel;
        this.note = note;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPhone() {
        return phone;
    }

    public String getHosLevel() {
        return hosLevel;
    }

    public String getNote() {
        return note;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.hosNo);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeString(this.phone);
        dest.writeString(this.hosSec);
        dest.writeString(this.hosLevel);
        dest.writeString(this.note);
    }

    /**
     * Java evaluates arguments left to right, so the nine reads happen in the order writeToParcel
     * wrote them: three strings, two doubles, then four strings. Reordering either list shifts
     * every later field.
     */
    public NIHRefLocatParcelable(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readDouble(), in.readDouble(),
                in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Parcelable.Creator<NIHRefLocatParcelable> CREATOR = new Parcelable.Creator<NIHRefLocatParcelable>() {
        @Override
        public NIHRefLocatParcelable createFromParcel(Parcel source) {
            return new NIHRefLocatParcelable(source);
        }

        @Override
        public NIHRefLocatParcelable[] newArray(int size) {
            return new NIHRefLocatParcelable[size];
        }
    };
}
