/*
 * Bundles a registration record as a mutable Parcelable bean: visit date and class, section, room
 * and doctor fields, patient identity and contact strings, and six boolean flags. Both dates are
 * stored as long milliseconds since the epoch, and a new java.util.Date is built only on request.
 * hisId falls back to id: both setId and getHisId copy id into hisId when hisId is null or empty.
 * The Parcel constructor reads the 28 fields in the exact order writeToParcel writes them, and
 * CREATOR uses it to rebuild objects.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class QueryRegParcelable implements Parcelable {
    // regDate為看診日期
    private long regDate;
    // regClassNo為掛號類別整數
    private int regClassNo;
    // regClassName為掛號類別名稱
    private String regClassName;
    // sectCode科別Code
    private String sectCode;
    // sectName科別名稱
    private String sectName;
    // searchDoc擋token的doc
    private String searchDoc;
    // searchWord擋token的token
    private String searchWord;
    // regSectCode掛號科別Code
    private String regSectCode;
    // regSectName掛號科別名稱
    private String regSectName;
    // room診間號碼
    private String room;
    // doctor醫生名稱
    private String doctor;
    // docId醫生ID
    private String docId;
    /**
     * A separate string from regDate. No method derives one from the other, so setting one leaves
     * the other unchanged.
     */
    private String regStrDate;
    // regNo掛號號碼
    private int regNo;

    // id病歷號碼
    private String id;
    // hisId  HIS住院病歷編號
    private String hisId;
    // patientName  病人姓名
    private String patientName;
    // birthDate 病人生日(使用時取出此值轉為Date)
    private long birthDate;
    // mobilePhone  手機
    private String mobilePhone;
    // telPhone  電話
    private String telPhone;
    // mailNo 郵遞區號
    private String mailNo;
    // address 住址
    private String address;

    // bSmoke 抽菸
    private boolean bSmoke;
    // bAreca 吃檳榔
    private boolean bAreca;
    // bDrink 喝酒
    private boolean bDrink;
    // bSmoke2 吸二手菸
    private boolean bSmoke2;
    // bUseOtherHospital 是否使用過其他醫院藥物
    private boolean bUseOtherHospital;

    // bSendMessage 是否發送簡訊通知
    private boolean bSendMessage;

    /**
     * Leaves strings null, numbers 0 and flags false. With regDate and birthDate at 0, both Date
     * getters return the epoch instant.
     */
    public QueryRegParcelable() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: longs, ints and strings by
     * position, then the six flags as bytes. Reordering either side alone misreads every later
     * field.
     */
    public QueryRegParcelable(Parcel in) {
        this.regDate = in.readLong();
        this.regClassNo = in.readInt();
        this.regClassName = in.readString();
        this.sectCode = in.readString();
        this.sectName = in.readString();
        this.searchDoc = in.readString();
        this.searchWord = in.readString();
        this.regSectCode = in.readString();
        this.regSectName = in.readString();
        this.room = in.readString();
        this.doctor = in.readString();
        this.docId = in.readString();
        this.regStrDate = in.readString();
        this.regNo = in.readInt();
        this.id = in.readString();
        this.hisId = in.readString();
        this.patientName = in.readString();
        this.birthDate = in.readLong();
        this.mobilePhone = in.readString();
        this.telPhone = in.readString();
        this.mailNo = in.readString();
        this.address = in.readString();
        // Each flag travels as one byte. Any nonzero byte reads as true, and writeToParcel only
        // ever writes 1 or 0.
        this.bSmoke = in.readByte() != 0;
        this.bAreca = in.readByte() != 0;
        this.bDrink = in.readByte() != 0;
        this.bSmoke2 = in.readByte() != 0;
        this.bUseOtherHospital = in.readByte() != 0;
        this.bSendMessage = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return address;
    }

    public long getBirthDate() {
        return birthDate;
    }

    /**
     * Builds a new Date on every call, so changing the returned Date does not change birthDate.
     * For example, birthDate 0 gives the epoch instant.
     */
    public Date getDateByBirthDate() {
        Date myDate = new Date(birthDate);
        return myDate;
    }

    public Date getDateByRegDate() {
        Date myDate = new Date(regDate);
        return myDate;
    }

    public String getDocId() {
        return docId;
    }

    public String getDoctor() {
        return doctor;
    }

    public String getHisId() {
        // Reading hisId can change it: when it is null or empty, id is stored into it. After that,
        // a later setId no longer updates hisId, because hisId is now non-empty. Trace: hisId null
        // and id "A" makes this return "A" and keep it; setId("B") then leaves hisId "A". If id is
        // also null, this returns null.
        if (hisId == null || hisId.length() <= 0) {
            hisId = id;
        }
        return hisId;
    }

    public String getId() {
        return id;
    }

    public String getMailNo() {
        return mailNo;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getRegClassName() {
        return regClassName;
    }

    public int getRegClassNo() {
        return regClassNo;
    }

    public long getRegDate() {
        return regDate;
    }

    public String getRegStrDate() {
        return regStrDate;
    }

    public int getRegNo() {
        return regNo;
    }

    public String getRegSectCode() {
        return regSectCode;
    }

    public String getRegSectName() {
        return regSectName;
    }

    public String getRoom() {
        return room;
    }

    public String getSearchDoc() {
        return searchDoc;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public String getSectCode() {
        return sectCode;
    }

    public String getSectName() {
        return sectName;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public boolean isbAreca() {
        return bAreca;
    }

    public boolean isbDrink() {
        return bDrink;
    }

    public boolean isbSendMessage() {
        return bSendMessage;
    }

    public boolean isbSmoke() {
        return bSmoke;
    }

    public boolean isbSmoke2() {
        return bSmoke2;
    }

    public boolean isbUseOtherHospital() {
        return bUseOtherHospital;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthDate(long birthDate) {
        this.birthDate = birthDate;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    /**
     * Stores the value as given. Passing null or an empty string turns the fallback back on, so
     * the next getHisId or setId copies id into it.
     */
    public void setHisId(String hisId) {
        this.hisId = hisId;
    }

    public void setId(String id) {
        this.id = id;
        // Fills hisId only when it is empty. A non-empty hisId set earlier is kept, so either call
        // order with setHisId ends with that explicit value.
        if (this.hisId == null || this.hisId.length() <= 0) {
            this.hisId = id;
        }
    }

    public void setMailNo(String mailNo) {
        this.mailNo = mailNo;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setRegClassName(String regClassName) {
        this.regClassName = regClassName;
    }

    public void setRegClassNo(int regClassNo) {
        this.regClassNo = regClassNo;
    }

    /**
     * Expects milliseconds since the epoch, because getDateByRegDate passes the value straight to
     * new Date(long).
     */
    public void setRegDate(long regDate) {
        this.regDate = regDate;
    }

    public void setRegStrDate(String regStrDate) {
        this.regStrDate = regStrDate;
    }

    public void setRegNo(int regNo) {
        this.regNo = regNo;
    }

    public void setRegSectCode(String regSectCode) {
        this.regSectCode = regSectCode;
    }

    public void setRegSectName(String regSectName) {
        this.regSectName = regSectName;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setSearchDoc(String searchDoc) {
        this.searchDoc = searchDoc;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public void setSectCode(String sectCode) {
        this.sectCode = sectCode;
    }

    public void setSectName(String sectName) {
        this.sectName = sectName;
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;
    }

    public void setbAreca(boolean bAreca) {
        this.bAreca = bAreca;
    }

    public void setbDrink(boolean bDrink) {
        this.bDrink = bDrink;
    }

    public void setbSendMessage(boolean bSendMessage) {
        this.bSendMessage = bSendMessage;
    }

    public void setbSmoke(boolean bSmoke) {
        this.bSmoke = bSmoke;
    }

    public void setbSmoke2(boolean bSmoke2) {
        this.bSmoke2 = bSmoke2;
    }

    public void setbUseOtherHospital(boolean bUseOtherHospital) {
        this.bUseOtherHospital = bUseOtherHospital;
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<QueryRegParcelable> CREATOR = new Parcelable.Creator<QueryRegParcelable>() {

        @Override
        public QueryRegParcelable createFromParcel(Parcel in) {
            return new QueryRegParcelable(in);
        }

        @Override
        public QueryRegParcelable[] newArray(int size) {
            return new QueryRegParcelable[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(regDate);
        dest.writeInt(regClassNo);
        dest.writeString(regClassName);
        dest.writeString(sectCode);
        dest.writeString(sectName);
        dest.writeString(searchDoc);
        dest.writeString(searchWord);
        dest.writeString(regSectCode);
        dest.writeString(regSectName);
        dest.writeString(room);
        dest.writeString(doctor);
        dest.writeString(docId);
        dest.writeString(regStrDate);
        dest.writeInt(regNo);
        dest.writeString(id);
        // Writes the field directly, not through getHisId. A hisId that has not yet fallen back
        // travels as null or empty, and on the receiving side the next getHisId or setId fills it
        // from id.
        dest.writeString(hisId);
        dest.writeString(patientName);
        dest.writeLong(birthDate);
        dest.writeString(mobilePhone);
        dest.writeString(telPhone);
        dest.writeString(mailNo);
        dest.writeString(address);
        // Turns each flag into the byte 1 or 0, in the same order the Parcel constructor reads
        // them.
        dest.writeByte((byte) (bSmoke ? 1 : 0));
        dest.writeByte((byte) (bAreca ? 1 : 0));
        dest.writeByte((byte) (bDrink ? 1 : 0));
        dest.writeByte((byte) (bSmoke2 ? 1 : 0));
        dest.writeByte((byte) (bUseOtherHospital ? 1 : 0));
        dest.writeByte((byte) (bSendMessage ? 1 : 0));
    }
}
