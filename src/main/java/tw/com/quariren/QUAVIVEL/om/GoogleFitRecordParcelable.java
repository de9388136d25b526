/*
 * Carries one measurement (a start and end time, itemName, a float value, unit and status) and
 * makes it Parcelable so it can be passed between components. writeToParcel and the Parcel
 * constructor keep the same field order, and CREATOR hands that constructor to the platform.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

public class GoogleFitRecordParcelable implements Parcelable {

    /**
     * Start and end are plain longs; nothing in this class checks that startTime is not after
     * endTime.
     */
    private long startTime;
    private long endTime;
    private String itemName;
    private float value;
    private String unit;
    private String status;

    public GoogleFitRecordParcelable(long startTime, long endTime, String itemName, float value, String unit, String status) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.itemName = itemName;
        this.value = value;
        this.unit = unit;
        this.status = status;
    }
    /**
     * The no-argument form leaves both times and value at 0 and every string null; GoogleFitModel
     * builds records this way.
     */
    public GoogleFitRecordParcelable() { }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getItemName() {
        return itemName;
    }

    public float getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public String getStatus() {
        return status;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The longs and the float are written as primitives; the strings may be null, and
        // writeString and readString carry null through.
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.itemName);
        dest.writeFloat(this.value);
        dest.writeString(this.unit);
        dest.writeString(this.status);
    }

    /**
     * Must read in write order (two longs, a string, a float, then two strings); any mismatch
     * misaligns every read after it.
     */
    public GoogleFitRecordParcelable(Parcel in) {
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.itemName = in.readString();
        this.value = in.readFloat();
        this.unit = in.readString();
        this.status = in.readString();
    }

    public static final Parcelable.Creator<GoogleFitRecordParcelable> CREATOR = new Parcelable.Creator<GoogleFitRecordParcelable>() {
        @Override
        public GoogleFitRecordParcelable createFromParcel(Parcel source) {
            return new GoogleFitRecordParcelable(source);
        }

        @Override
        public GoogleFitRecordParcelable[] newArray(int size) {
            return new GoogleFitRecordParcelable[size];
        }
    };
}
