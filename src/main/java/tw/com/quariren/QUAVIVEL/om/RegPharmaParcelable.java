/*
 * Holds nine strings describing a registration and pharmacy-status record and passes them between
 * Android components as a Parcelable. The class has three constructors: empty, an eight-value form
 * that leaves sectnm null, and a full nine-value form. A fourth constructor reads from a Parcel in
 * the same order writeToParcel writes, and CREATOR uses it. No method parses, checks or combines
 * any field; each is stored and returned as an opaque string.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

public class RegPharmaParcelable implements Parcelable {
    /**
     1.掛號日期 => arspdate
     2.掛號序號 => arwseq
     3.病歷號 => arnhist
     4.看診日期 => arsbdate
     5.看診科別 => arnsect
     6.領藥科別 => arspsect
     7.調劑狀態代碼 => arnhdsta
     */
    private String arspdate;
    private String arwseq;
    private String arnhist;
    private String arsbdate;
    private String arnsect;
    private String arspsect;
    private String arnhdsta;
    /**
     * Set through the constructors and setters like the other fields. No method here reads its
     * content.
     */
    private String arspstatus;
    private String sectnm;

    public RegPharmaParcelable() { }
    /**
     * Delegates to the nine-value constructor with sectnm null. writeToParcel writes that null and
     * the Parcel constructor reads it back as null.
     */
    public RegPharmaParcelable(String arspdate, String arwseq, String arnhist, String arsbdate, String arnsect, String arspsect, String arnhdsta, String arspstatus) {
        this(arspdate, arwseq, arnhist, arsbdate, arnsect, arspsect, arnhdsta, arspstatus, null);
    }
    public RegPharmaParcelable(String arspdate, String arwseq, String arnhist, String arsbdate, String arnsect, String arspsect, String arnhdsta, String arspstatus, String sectnm) {
        this.arspdate = arspdate;   // 掛號日期
        this.arwseq = arwseq;       // 掛號序號(就診序號)
        this.arnhist = arnhist;     // 病歷號
        this.arsbdate = arsbdate;   // 看診日期
        this.arnsect = arnsect;     // 看診科別
        this.arspsect = arspsect;   // 領藥科別
        this.arnhdsta = arnhdsta;   // 調劑狀態代碼
        // Stored as given, like the fields above. No format or range is checked, so null and empty
        // strings pass straight through.
        this.arspstatus = arspstatus;
        this.sectnm = sectnm;
    }
    /**
     * All nine fields are strings, so reading in a different order from writeToParcel would not
     * fail. It would silently move values between fields.
     */
    public RegPharmaParcelable(Parcel in) {
        arspdate = in.readString();
        arwseq = in.readString();
        arnhist = in.readString();
        arsbdate = in.readString();
        arnsect = in.readString();
        arspsect = in.readString();
        arnhdsta = in.readString();
        arspstatus = in.readString();
        sectnm = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getArnhdsta() {
        return arnhdsta;
    }

    public String getArnhist() {
        return arnhist;
    }

    public String getArnsect() {
        return arnsect;
    }

    public String getArsbdate() {
        return arsbdate;
    }

    public String getArspdate() {
        return arspdate;
    }

    public String getArspsect() {
        return arspsect;
    }

    public String getArspstatus() {
        return arspstatus;
    }

    public String getArwseq() {
        return arwseq;
    }

    public String getSectnm() {
        return sectnm;
    }

    public void setArnhdsta(String arnhdsta) {
        this.arnhdsta = arnhdsta;
    }

    public void setArnhist(String arnhist) {
        this.arnhist = arnhist;
    }

    public void setArnsect(String arnsect) {
        this.arnsect = arnsect;
    }

    public void setArsbdate(String arsbdate) {
        this.arsbdate = arsbdate;
    }

    public void setArspdate(String arspdate) {
        this.arspdate = arspdate;
    }

    public void setArspsect(String arspsect) {
        this.arspsect = arspsect;
    }

    public void setArspstatus(String arspstatus) {
        this.arspstatus = arspstatus;
    }

    public void setArwseq(String arwseq) {
        this.arwseq = arwseq;
    }

    public void setSectnm(String sectnm) {
        this.sectnm = sectnm;
    }

    /**
     * Creator here resolves to Parcelable.Creator through the implemented interface. Android finds
     * this public static field by name when unmarshalling.
     */
    public static final Creator<RegPharmaParcelable> CREATOR = new Parcelable.Creator<RegPharmaParcelable>() {

        @Override
        public RegPharmaParcelable createFromParcel(Parcel source) {
            return new RegPharmaParcelable(source);
        }

        @Override
        public RegPharmaParcelable[] newArray(int size) {
            return new RegPharmaParcelable[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the exact order the Parcel constructor reads them. The flags
        // argument is not used.
        dest.writeString(arspdate);
        dest.writeString(arwseq);
        dest.writeString(arnhist);
        dest.writeString(arsbdate);
        dest.writeString(arnsect);
        dest.writeString(arspsect);
        dest.writeString(arnhdsta);
        dest.writeString(arspstatus);
        dest.writeString(sectnm);
    }
}
