/*
 * Wraps a list of PayParcelable items as a single-property KvmSerializable and is not a
 * Parcelable. getProperty returns the whole list at index 0, while setProperty adds one item per
 * call.
 */
package tw.com.quariren.QUAVIVEL.om;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class VhctReceiptPaymentDetailList implements KvmSerializable {
  private ArrayList<PayParcelable> vhctKioskOutReceiptPayInfoParcelables = new ArrayList<PayParcelable>();

  private static final String KioskOutReceiptPayInfos = "KioskOutReceiptPayInfos";

  /**
   * Returns the field itself, not a copy, so callers share and can change this list.
   */
  public ArrayList<PayParcelable> getVhctKioskOutReceiptPayInfos() {
    return vhctKioskOutReceiptPayInfoParcelables;
  }

  public void setVhctKioskOutReceiptPayInfos(ArrayList<PayParcelable> vhctKioskOutReceiptPayInfoParcelables) {
    this.vhctKioskOutReceiptPayInfoParcelables = vhctKioskOutReceiptPayInfoParcelables;
  }

  @Override
  public Object getProperty(int paramInt) {
    switch (paramInt) {
    case 0:
      return this.vhctKioskOutReceiptPayInfoParcelables;

    }
    return null;
  }

  @Override
  public int getPropertyCount() {
    return 1;
  }

  @SuppressWarnings("rawtypes")
  @Override
  public void getPropertyInfo(int paramInt, Hashtable paramHashtable, PropertyInfo paramPropertyInfo) {
    switch (paramInt) {
    case 0:
      // Declares the element type as PayParcelable, while getProperty returns the whole ArrayList
      // for the same index.
      paramPropertyInfo.type = PayParcelable.class;
      paramPropertyInfo.name = KioskOutReceiptPayInfos;
      return;
    }
  }

  @Override
  public void setProperty(int paramInt, Object paramObject) {
    // A null value is skipped, so this method never adds a null entry. A non-PayParcelable value
    // throws ClassCastException. The list is never cleared here, so repeated calls on one instance
    // keep accumulating items.
    if (paramObject == null) {
      return;
    }

    // each call appends one received item to the list
    switch (paramInt) {
    case 0:
      this.vhctKioskOutReceiptPayInfoParcelables.add((PayParcelable) paramObject);
      return;
    }
  }
}
