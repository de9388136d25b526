/*
 * Holds one receipt payment, a type string and an int amount, carried both by Android parcel and
 * by a two-index KvmSerializable property interface. Parcel order (type, then amount) matches
 * property indexes 0 and 1. toPayParcelable copies both values into a PayParcelable together with
 * a caller-given fiscid; VhctKioskOutAccountInfoParcelable.toBilParcelable calls it for each item.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class VhctKioskOutReceiptPayInfoParcelable implements KvmSerializable, Parcelable {

  private static final String PaymentAmount = "PaymentAmount";
  private static final String PaymentType = "PaymentType";

  public VhctKioskOutReceiptPayInfoParcelable() {
  }

  public VhctKioskOutReceiptPayInfoParcelable(String paymentType, int paymentAmount) {
    super();
    this.paymentType = paymentType;
    this.paymentAmount = paymentAmount;
  }

  private String paymentType;

  private int paymentAmount;

  public int getPaymentAmount() {
    return paymentAmount;
  }

  public String getPaymentType() {
    return paymentType;
  }

  public void setPaymentAmount(int paymentAmount) {
    this.paymentAmount = paymentAmount;
  }

  /**
   * Parses a decimal integer string: "150" stores 150. "150.00", an empty string or a value beyond
   * int range throws NumberFormatException and leaves the amount unchanged; null also throws.
   */
  public void setPaymentAmount(String paymentAmount) {
    this.paymentAmount = Integer.parseInt(paymentAmount);
  }

  public void setPaymentType(String paymentType) {
    this.paymentType = paymentType;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<VhctKioskOutReceiptPayInfoParcelable> CREATOR = new Creator<VhctKioskOutReceiptPayInfoParcelable>() {

    @Override
    public VhctKioskOutReceiptPayInfoParcelable createFromParcel(Parcel source) {
      return new VhctKioskOutReceiptPayInfoParcelable(source);
    }

    @Override
    public VhctKioskOutReceiptPayInfoParcelable[] newArray(int size) {
      return new VhctKioskOutReceiptPayInfoParcelable[size];
    }
  };

  /**
   * Reads type then amount, mirroring writeToParcel; readFromParcel repeats the same order, and
   * all three must change together.
   */
  public VhctKioskOutReceiptPayInfoParcelable(Parcel in) {
    paymentType = in.readString();
    paymentAmount = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(paymentType);
    dest.writeInt(paymentAmount);
  }

  public void readFromParcel(Parcel in) {
    paymentType = in.readString();
    paymentAmount = in.readInt();
  }

  @Override
  public Object getProperty(int paramInt) {
    switch (paramInt) {
    case 0:
      return paymentType;
    case 1:
      // The int is boxed to an Integer here, which matches the INTEGER_CLASS type declared for
      // index 1.
      return paymentAmount;
    }
    return null;
  }

  @Override
  public int getPropertyCount() {
    return 2;
  }

  @SuppressWarnings({ "rawtypes" })
  @Override
  public void getPropertyInfo(int paramInt, Hashtable paramHashtable, PropertyInfo paramPropertyInfo) {
    switch (paramInt) {
    case 0:
      paramPropertyInfo.name = PaymentType;
      paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
      return;
    case 1:
      paramPropertyInfo.name = PaymentAmount;
      paramPropertyInfo.type = PropertyInfo.INTEGER_CLASS;
      return;
    }
  }

  @Override
  public void setProperty(int paramInt, Object paramObject) {
    switch (paramInt) {
    case 0:
      paymentType = paramObject.toString();
      return;
    case 1:
      // Going through toString accepts either an Integer or a numeric string. Null throws
      // NullPointerException, and non-integer text throws NumberFormatException.
      paymentAmount = Integer.parseInt(paramObject.toString());
      return;
    }
  }

  public PayParcelable toPayParcelable(String paramFiscid) {
    PayParcelable payParcelable = new PayParcelable();
    payParcelable.setPaymentType(this.paymentType);
    payParcelable.setPaymentAmount(this.paymentAmount);
    payParcelable.setFiscid(paramFiscid);
    return payParcelable;
  }

}
