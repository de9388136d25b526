/*
 * Holds one vital-sign reading, with value and units as arrays that are parallel by position, and
 * moves it through a Parcel. It is also Serializable so it can sit in the map that
 * VitoMainFragment saves. The Parcel constructor must read in the order writeToParcel writes.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

/**
 * One vital-sign reading of /users/vito: its type (BPP blood pressure, BPM pulse, HWS height and
 * weight, HS/WS one of those two, TMP temperature), its values and units in that type's order, and
 * when it was taken. Passed in ArrayList extras, and saved in a Serializable map by
 * VitoMainFragment.
 */
public class VitoParcelable implements Parcelable, Serializable {

    private String hisId;
    private String idNo;
    private String caseNo;
    private String pbvSeqNo;
    private String pbType;
    /**
     * value[i] goes with units[i]. An HWS reading, for example, carries two values, height then
     * weight.
     */
    private float[] value;
    private String[] units;
    private Date vitoDateTime;

    public VitoParcelable(String hisId, String idNo, String caseNo, String pbvSeqNo, String pbType, float[] value, String[] units, Date vitoDateTime) {
        this.hisId = hisId;
        this.idNo = idNo;
        this.caseNo = caseNo;
        this.pbvSeqNo = pbvSeqNo;
        this.pbType = pbType;
        this.value = value;
        this.units = units;
        this.vitoDateTime = vitoDateTime;
    }

    public String getPbType() {
        return pbType;
    }

    /**
     * Returns the stored array itself, so a caller that changes it changes this reading.
     */
    public float[] getValue() {
        return value;
    }

    public Date getVitoDateTime() {
        return vitoDateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.hisId);
        dest.writeString(this.idNo);
        dest.writeString(this.caseNo);
        dest.writeString(this.pbvSeqNo);
        dest.writeString(this.pbType);
        dest.writeFloatArray(this.value);
        dest.writeStringArray(this.units);
        // The time travels as epoch milliseconds. vitoDateTime must not be null here, because
        // getTime is called on it.
        dest.writeLong(this.vitoDateTime.getTime());
    }

    /**
     * Reads in the order writeToParcel writes: five strings, the values, the units, the time.
     */
    public VitoParcelable(Parcel in) {
        this.hisId = in.readString();
        this.idNo = in.readString();
        this.caseNo = in.readString();
        this.pbvSeqNo = in.readString();
        this.pbType = in.readString();
        // A null array written by writeFloatArray or writeStringArray reads back as null.
        this.value = in.createFloatArray();
        this.units = in.createStringArray();
        this.vitoDateTime = new Date(in.readLong());
    }

    public static final Parcelable.Creator<VitoParcelable> CREATOR = new Parcelable.Creator<VitoParcelable>() {
        @Override
        public VitoParcelable createFromParcel(Parcel source) {
            return new VitoParcelable(source);
        }

        @Override
        public VitoParcelable[] newArray(int size) {
            return new VitoParcelable[size];
        }
    };
}
