/*
 * Holds one payment record (amount, fiscId, orderId, a transaction time, sectCode and sectName)
 * and flattens it into an Android Parcel so it can pass between components. writeToParcel and the
 * Parcel constructor must handle the fields in the same order: fiscId, orderId, amount, time,
 * sectCode, sectName. A Parcel carries no field names, so that order is the only thing tying the
 * two sides together. CREATOR is what the platform uses to rebuild instances through that
 * constructor.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class FinancePayListReport implements Parcelable {

    private float amount;
    private String fiscId;
    private String orderId;
    private String sectCode;
    private String sectName;
    private Date transDatetime;

    /**
     * Empty instance for callers that fill it through the setters; every field stays null or 0
     * until they do.
     */
    public FinancePayListReport() {
    }

    public FinancePayListReport(String fiscId, String orderId, float amount, Date transDatetime, String sectCode, String sectName) {
        this.fiscId = fiscId;
        this.orderId = orderId;
        this.amount = amount;
        this.transDatetime = transDatetime;
        this.sectCode = sectCode;
        this.sectName = sectName;
    }

    public float getAmount() {
        return amount;
    }

    public String getFiscId() {
        return fiscId;
    }

    public String getOrderId() {
        return orderId;
    }

    public Date getTransDatetime() {
        return transDatetime;
    }

    public String getSectCode() {
        return sectCode;
    }

    public String getSectName() {
        return sectName;
    }


    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setFiscId(String fiscId) {
        this.fiscId = fiscId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTransDatetime(Date transDatetime) {
        this.transDatetime = transDatetime;
    }

    public void setSectCode(String sectCode) {
        this.sectCode = sectCode;
    }

    public void setSectName(String sectName) {
        this.sectName = sectName;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fiscId);
        dest.writeString(this.orderId);
        dest.writeFloat(this.amount);
        // A Date cannot go into a Parcel directly, so its epoch milliseconds are written, with -1
        // standing for null; for example, null writes -1 and a Date at 1000 ms writes 1000.
        dest.writeLong(this.transDatetime != null ? this.transDatetime.getTime() : -1);
        dest.writeString(this.sectCode);
        dest.writeString(this.sectName);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; moving a read on either side shifts every
     * later field.
     */
    public FinancePayListReport(Parcel in) {
        this.fiscId = in.readString();
        this.orderId = in.readString();
        this.amount = in.readFloat();
        long tmpTransDatetime = in.readLong();
        // A value of -1 maps back to null, so a Date whose time is exactly -1 ms also comes back
        // as null.
        this.transDatetime = tmpTransDatetime == -1 ? null : new Date(tmpTransDatetime);
        this.sectCode = in.readString();
        this.sectName = in.readString();
    }

    /**
     * Parcelable requires this static field; the platform uses it to rebuild single objects and
     * arrays of them.
     */
    public static final Parcelable.Creator<FinancePayListReport> CREATOR = new Parcelable.Creator<FinancePayListReport>() {
        @Override
        public FinancePayListReport createFromParcel(Parcel source) {
            return new FinancePayListReport(source);
        }

        @Override
        public FinancePayListReport[] newArray(int size) {
            return new FinancePayListReport[size];
        }
    };
}
