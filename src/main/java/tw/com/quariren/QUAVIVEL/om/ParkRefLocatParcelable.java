/*
 * Describes one parking location: hosNo and name, lat and lng, car and motor counts with their
 * totals, a url and a note. It is Parcelable, but its write and read sides use their own field
 * order rather than declaration order, so the two sides must be kept in step by hand. Instances
 * come only from the full-argument constructor or from a parcel, since there is no empty
 * constructor.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

public class ParkRefLocatParcelable implements Parcelable {

    private String hosNo;
    private String name;
    /**
     * The lat and lng values are written with writeDouble, so coordinates keep full double
     * precision across a parcel.
     */
    private double lat;
    private double lng;
    /**
     * carNumber and motorNumber sit beside carTotal and motorTotal; this class does not check that
     * a number stays within its total.
     */
    private int carNumber;
    private int motorNumber;
    private int carTotal;
    private int motorTotal;
    private String url;
    private String note;

    /**
     * Ten arguments by position, four of them adjacent ints; the order here (carNumber,
     * motorNumber, carTotal, motorTotal) differs from the parcel order.
     */
    public ParkRefLocatParcelable(String hosNo, String name, double lat, double lng, int carNumber, int motorNumber, int carTotal, int motorTotal, String url, String note) {
        this.hosNo = hosNo;
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.carNumber = carNumber;
        this.motorNumber = motorNumber;
        this.carTotal = carTotal;
        this.motorTotal = motorTotal;
        this.url = url;
        this.note = note;
    }


    public String getHosNo() {
        return hosNo;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getCarNumber() {
        return carNumber;
    }

    public int getMotorNumber() {
        return motorNumber;
    }

    public int getCarTotal() {
        return carTotal;
    }

    public int getMotorTotal() {
        return motorTotal;
    }

    public String getUrl() {
        return url;
    }

    public String getNote() {
        return note;
    }

    public void setHosNo(String hosNo) {
        this.hosNo = hosNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setCarNumber(int carNumber) {
        this.carNumber = carNumber;
    }

    public void setMotorNumber(int motorNumber) {
        this.motorNumber = motorNumber;
    }

    public void setCarTotal(int carTotal) {
        this.carTotal = carTotal;
    }

    public void setMotorTotal(int motorTotal) {
        this.motorTotal = motorTotal;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.hosNo);
        dest.writeString(this.name);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        // The parcel order is carNumber, carTotal, motorNumber, motorTotal, unlike the
        // declaration; the reader mirrors it, and changing only one side would swap car and motor
        // values.
        dest.writeInt(this.carNumber);
        dest.writeInt(this.carTotal);
        dest.writeInt(this.motorNumber);
        dest.writeInt(this.motorTotal);
        dest.writeString(this.url);
        dest.writeString(this.note);
    }

    /**
     * Reads the ints in writeToParcel's order: for example, a parcel holding 5, 20, 2, 10 gives
     * carNumber 5, carTotal 20, motorNumber 2 and motorTotal 10.
     */
    public ParkRefLocatParcelable(Parcel in) {
        this.hosNo = in.readString();
        this.name = in.readString();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.carNumber = in.readInt();
        this.carTotal = in.readInt();
        this.motorNumber = in.readInt();
        this.motorTotal = in.readInt();
        this.url = in.readString();
        this.note = in.readString();
    }

    public static final Parcelable.Creator<ParkRefLocatParcelable> CREATOR = new Parcelable.Creator<ParkRefLocatParcelable>() {
        @Override
        public ParkRefLocatParcelable createFromParcel(Parcel source) {
            return new ParkRefLocatParcelable(source);
        }

        @Override
        public ParkRefLocatParcelable[] newArray(int size) {
            return new ParkRefLocatParcelable[size];
        }
    };
}
