/*
 * Holds one stored card record and moves it through a Parcel: an int id, card name and number,
 * expiry, CVV, member id, id number, a timestamp and a note. writeToParcel and the Parcel
 * constructor share one order: ecpgId, cardName, CardNo, expiredMY, cvv, memberId, idnumber, note.
 * currenttime is not in that order, so an object rebuilt from a Parcel has currenttime null.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class EcpgCardParcelable implements Parcelable {

    private int ecpgId;
    /**
     * Capitalised unlike the other fields, so assignments to it appear without this.
     */
    private String CardNo;
    private String cardName;
    private String expiredMY;
    private String cvv;
    private String memberId;
    private String idnumber;
    private Date currenttime;
    private String note;

    /**
     * cardName comes before cardNo here, and both are Strings, so swapped arguments compile
     * without error.
     */
    public EcpgCardParcelable(int ecpgId, String cardName, String cardNo, String expiredMY, String cvv, String memberId, String idnumber, Date currenttime,String note) {
        this.ecpgId = ecpgId;
        this.cardName = cardName;
        CardNo = cardNo;
        this.expiredMY = expiredMY;
        this.cvv = cvv;
        this.memberId = memberId;
        this.idnumber = idnumber;
        this.currenttime = currenttime;
        this.note = note;
    }

    /**
     * Reads the eight values in writeToParcel's order and leaves currenttime null.
     */
    public EcpgCardParcelable(Parcel in) {
        ecpgId = in.readInt();
        cardName = in.readString();
        CardNo = in.readString();
        expiredMY = in.readString();
        cvv = in.readString();
        memberId = in.readString();
        idnumber = in.readString();
        note = in.readString();
    }

    /**
     * Leaves every reference null and ecpgId zero; the null strings can still be written, since
     * writeString accepts null.
     */
    public EcpgCardParcelable() {
    }

    public int getEcpgId() {
        return ecpgId;
    }

    public void setEcpgId(int ecpgId) {
        this.ecpgId = ecpgId;
    }

    public String getCardNo() {
        return CardNo;
    }

    public void setCardNo(String cardNo) {
        CardNo = cardNo;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getExpiredMY() {
        return expiredMY;
    }

    public void setExpiredMY(String expiredMY) {
        this.expiredMY = expiredMY;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getIdnumber() {
        return idnumber;
    }

    public void setIdnumber(String idnumber) {
        this.idnumber = idnumber;
    }

    public Date getCurrenttime() {
        return currenttime;
    }

    public void setCurrenttime(Date currenttime) {
        this.currenttime = currenttime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eight values; any change to this list needs the same change, in the same position, in
     * the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ecpgId);
        dest.writeString(cardName);
        dest.writeString(CardNo);
        dest.writeString(expiredMY);
        dest.writeString(cvv);
        dest.writeString(memberId);
        dest.writeString(idnumber);
        dest.writeString(note);
    }

    public static final Creator<EcpgCardParcelable> CREATOR = new Creator<EcpgCardParcelable>() {
        @Override
        public EcpgCardParcelable createFromParcel(Parcel in) {
            return new EcpgCardParcelable(in);
        }

        @Override
        public EcpgCardParcelable[] newArray(int size) {
            return new EcpgCardParcelable[size];
        }
    };
}
