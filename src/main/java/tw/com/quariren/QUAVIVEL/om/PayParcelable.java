/*
 * Carries a payment (paymentType, an int paymentAmount and fiscid) between components as a
 * Parcelable. An instance can be built new through CREATOR and the Parcel constructor, or an
 * existing one can be refilled with readFromParcel. Both read paths take the fields in
 * writeToParcel's order.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

public class PayParcelable implements Parcelable {

    private String paymentType;
    /**
     * The amount is an int, so it holds whole units only; any fraction must be dealt with before
     * it is stored here.
     */
    private int paymentAmount;
    private String fiscid;

    public PayParcelable(String paymentType, int paymentAmount, String fiscid) {
        this.paymentType = paymentType;
        this.paymentAmount = paymentAmount;
        this.fiscid = fiscid;
    }

    public PayParcelable() {
    }

    public String getPaymentType() {
        return paymentType;
    }

    public int getPaymentAmount() {
        return paymentAmount;
    }

    public String getFiscid() {
        return fiscid;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setPaymentAmount(int paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public void setFiscid(String fiscid) {
        this.fiscid = fiscid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.paymentType);
        dest.writeInt(this.paymentAmount);
        dest.writeString(this.fiscid);
    }

    /**
     * Overwrites all three fields of this instance in place, in writeToParcel's order; it has to
     * stay in step with both writeToParcel and the Parcel constructor.
     */
    public void readFromParcel(Parcel source) {
        this.paymentType = source.readString();
        this.paymentAmount = source.readInt();
        this.fiscid = source.readString();
    }

    public PayParcelable(Parcel in) {
        this.paymentType = in.readString();
        this.paymentAmount = in.readInt();
        this.fiscid = in.readString();
    }

    /**
     * The platform rebuilds instances through this field, so those instances come from the Parcel
     * constructor, not from readFromParcel.
     */
    public static final Parcelable.Creator<PayParcelable> CREATOR = new Parcelable.Creator<PayParcelable>() {
        @Override
        public PayParcelable createFromParcel(Parcel source) {
            return new PayParcelable(source);
        }

        @Override
        public PayParcelable[] newArray(int size) {
            return new PayParcelable[size];
        }
    };
}
