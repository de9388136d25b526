/*
 * Holds one medication reminder and moves it through a Parcel: ids, drug text fields, start, end,
 * creation and next-dose dates, dose and amount figures, and an optional image as raw bytes.
 * writeToParcel and the Parcel constructor share a fixed order that follows neither the field list
 * nor the all-argument constructor, so any edit must keep those two methods in step. Each Date
 * becomes a long of epoch milliseconds with -1 standing for null, and the image goes last as a
 * byte array.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class DrugAlarmParcelable implements Parcelable {

    private int alarmId;
    private String userId;
    private String drugNo;
    private String drugTitle;
    private String drugName;
    private String code;
    private String arName;
    private String hospital;
    private String drugFrequence;
    private Date drugStart;
    private Date drugEnd;
    private int alarm;
    private Date createTime;
    private String note;
    private Date nextDrugTime;
    private byte[] image;
    private String drugRoucc;
    private String arUnicc;
    private String udShape;
    private String udPurp;
    private float drugDose;
    private float drugAmount;
    private String drugRouee;
    private String arUniee;
    private String utube;

    /**
     * Parameter order differs from field order: after note come dose, amount, the route and unit
     * strings, shape, purpose and utube, and nextDrugTime and image come last. Adjacent String
     * parameters can be swapped without a compile error, so callers must line up arguments by
     * name.
     */
    public DrugAlarmParcelable(int alarmId, String userId, String drugNo, String drugTitle, String drugName, String code, String arName, String hospital, String drugFrequence, Date drugStart, Date drugEnd, int alarm, Date createTime, String note,float drugDose,float drugAmount,String drugRouee,String arUniee,String drugRoucc, String arUnicc ,String udShape, String udPurp, String utube,  Date nextDrugTime, byte[] image) {
        this.alarmId = alarmId;
        this.userId = userId;
        this.drugNo = drugNo;
        this.drugTitle = drugTitle;
        this.drugName = drugName;
        this.code = code;
        this.arName = arName;
        this.hospital = hospital;
        this.drugFrequence = drugFrequence;
        this.drugStart = drugStart;
        this.drugEnd = drugEnd;
        this.alarm = alarm;
        this.createTime = createTime;
        this.note = note;
        this.nextDrugTime = nextDrugTime;
        this.image = image;
        this.drugRoucc = drugRoucc;
        this.arUnicc = arUnicc;
        this.udShape = udShape;
        this.udPurp = udPurp;
        this.drugDose = drugDose;
        this.drugAmount = drugAmount;
        this.drugRouee = drugRouee;
        this.arUniee = arUniee;
        this.utube = utube;
    }

    /**
     * Follows writeToParcel's order, not the field list: note comes after udPurp here, and utube
     * follows note.
     */
    public DrugAlarmParcelable(Parcel in) {
        alarmId = in.readInt();
        userId = in.readString();
        drugNo = in.readString();
        drugTitle = in.readString();
        drugName = in.readString();
        code = in.readString();
        arName = in.readString();
        hospital = in.readString();
        drugFrequence = in.readString();
        long tmpDrugStart = in.readLong();
        // The same rule holds for each date: -1 rebuilds as null, and any other long rebuilds as
        // that instant.
        drugStart = tmpDrugStart == -1 ? null : new Date(tmpDrugStart);
        long tmpDrugEnd = in.readLong();
        drugEnd = tmpDrugEnd == -1 ? null : new Date(tmpDrugEnd);
        alarm = in.readInt();
        long tmpCreateTime = in.readLong();
        createTime = tmpCreateTime == -1 ? null : new Date(tmpCreateTime);
        drugDose = in.readFloat();
        drugAmount = in.readFloat();
        drugRouee  = in.readString();
        arUniee  = in.readString();
        drugRoucc = in.readString();
        arUnicc = in.readString();
        udShape = in.readString();
        udPurp =  in.readString();
        note = in.readString();
        utube = in.readString();
        long tmpNextDrugTime = in.readLong();
        nextDrugTime = tmpNextDrugTime == -1 ? null : new Date(tmpNextDrugTime);
        // createByteArray returns null when a null array was written, so image can stay null
        // through a round trip.
        image = in.createByteArray();
    }

    /**
     * Leaves all references null and all numbers zero; writeToParcel copes with the null dates and
     * image through the -1 and null encodings.
     */
    public DrugAlarmParcelable() {
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDrugNo() {
        return drugNo;
    }

    public void setDrugNo(String drugNo) {
        this.drugNo = drugNo;
    }

    public String getDrugTitle() {
        return drugTitle;
    }

    public void setDrugTitle(String drugTitle) {
        this.drugTitle = drugTitle;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getArName() {
        return arName;
    }

    public void setArName(String arName) {
        this.arName = arName;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getDrugFrequence() {
        return drugFrequence;
    }

    public void setDrugFrequence(String drugFrequence) {
        this.drugFrequence = drugFrequence;
    }

    public Date getDrugStart() {
        return drugStart;
    }

    public void setDrugStart(Date drugStart) {
        this.drugStart = drugStart;
    }

    public Date getDrugEnd() {
        return drugEnd;
    }

    public void setDrugEnd(Date drugEnd) {
        this.drugEnd = drugEnd;
    }

    public int getAlarm() {
        return alarm;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getNextDrugTime() {
        return nextDrugTime;
    }

    public void setNextDrugTime(Date nextDrugTime) {
        this.nextDrugTime = nextDrugTime;
    }

    /**
     * Returns the stored array itself, so writing into it changes this alarm's image.
     */
    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public String getDrugRoucc() {
        return drugRoucc;
    }

    public void setDrugRoucc(String drugRoucc) {
        this.drugRoucc = drugRoucc;
    }

    public String getArUnicc() {
        return arUnicc;
    }

    public void setArUnicc(String arUnicc) {
        this.arUnicc = arUnicc;
    }

    public String getUdShape() {
        return udShape;
    }

    public void setUdShape(String udShape) {
        this.udShape = udShape;
    }

    public String getUdPurp() {
        return udPurp;
    }

    public void setUdPurp(String udPurp) {
        this.udPurp = udPurp;
    }

    public float getDrugDose() {
        return drugDose;
    }

    public void setDrugDose(float drugDose) {
        this.drugDose = drugDose;
    }

    public float getDrugAmount() {
        return drugAmount;
    }

    public void setDrugAmount(float drugAmount) {
        this.drugAmount = drugAmount;
    }

    public String getDrugRouee() {
        return drugRouee;
    }

    public void setDrugRouee(String drugRouee) {
        this.drugRouee = drugRouee;
    }

    public String getArUniee() {
        return arUniee;
    }

    public void setArUniee(String arUniee) {
        this.arUniee = arUniee;
    }

    public String getUtube() {
        return utube;
    }

    public void setUtube(String utube) {
        this.utube = utube;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The block after createTime must keep this order, because the Parcel constructor reads dose,
     * amount, drugRouee, arUniee, drugRoucc, arUnicc, udShape, udPurp, note and utube in turn.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(alarmId);
        dest.writeString(userId);
        dest.writeString(drugNo);
        dest.writeString(drugTitle);
        dest.writeString(drugName);
        dest.writeString(code);
        dest.writeString(arName);
        dest.writeString(hospital);
        dest.writeString(drugFrequence);
        dest.writeLong(drugStart != null ? drugStart.getTime() : -1);
        dest.writeLong(drugEnd != null ? drugEnd.getTime() : -1);
        dest.writeInt(alarm);
        dest.writeLong(createTime != null ? createTime.getTime() : -1);
        dest.writeFloat(drugDose);
        dest.writeFloat(drugAmount);
        dest.writeString(drugRouee);
        dest.writeString(arUniee);
        dest.writeString(drugRoucc);
        dest.writeString(arUnicc);
        dest.writeString(udShape);
        dest.writeString(udPurp);
        dest.writeString(note);
        dest.writeString(utube);
        // nextDrugTime is written after the strings rather than beside the other dates, and the
        // Parcel constructor reads it in that same place.
        dest.writeLong(nextDrugTime != null ? nextDrugTime.getTime() : -1);
        dest.writeByteArray(image);
    }

    /**
     * Android finds this static field by name; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Creator<DrugAlarmParcelable> CREATOR = new Creator<DrugAlarmParcelable>() {
        @Override
        public DrugAlarmParcelable createFromParcel(Parcel in) {
            return new DrugAlarmParcelable(in);
        }

        @Override
        public DrugAlarmParcelable[] newArray(int size) {
            return new DrugAlarmParcelable[size];
        }
    };
}
