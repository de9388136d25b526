/*
 * Holds one outpatient bill's summary strings, a nested patient record and a list of receipt
 * payment items, and moves them over two channels. One channel is Android parcels, through
 * writeToParcel and the Parcel constructor or readFromParcel. The other is the ksoap2 indexed
 * property interface, through getProperty, getPropertyInfo and setProperty. The parcel carries
 * eleven strings, then the patient record, then the payment list; the property interface carries
 * the strings and the patient record but not the payment list. toBilParcelable converts the whole
 * object, each payment item included, into a BilParcelable stamped with a caller-given fiscid and
 * category.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Account summary for one outpatient bill, exposed both as an Android Parcelable and as an indexed
 * KvmSerializable. The parcel order and the property indexes are two separate layouts that must
 * each stay consistent on their own.
 */
public class VhctKioskOutAccountInfoParcelable implements KvmSerializable, Parcelable {

  private String aMPMDecription;

  private String clinicDescription;
  private String clinicNo;
  private String comeClinicDateString;
  private String deptDescription;
  private String doctorName;
  private String insuranceInfo;
  /**
   * The payment list starts empty rather than null, so toBilParcelable can iterate a
   * default-constructed object. It is the only field with no property index, so it travels only by
   * parcel.
   */
  private ArrayList<VhctKioskOutReceiptPayInfoParcelable> kioskOutReceiptPayInfoParcelables = new ArrayList<VhctKioskOutReceiptPayInfoParcelable>();
  private String needToPayAmount;
  private String patientClassDescription;
  private VhctPatientInfoParcelable patientInfo;
  private String billRecNo;
  private String lockYN;

  /**
   * These constants are the element names that getPropertyInfo reports to ksoap2. Changing one
   * changes the name the serializer writes and matches on, independently of the Java field name.
   */
  private static final String AMPMDecription = "AMPMDecription";
  private static final String ClinicDescription = "ClinicDescription";
  private static final String ClinicNo = "ClinicNo";
  private static final String ComeClinicDateString = "ComeClinicDateString";
  private static final String DeptDescription = "DeptDescription";
  private static final String DoctorName = "DoctorName";
  private static final String InsuranceInfo = "InsuranceInfo";
  private static final String NeedToPayAmount = "NeedToPayAmount";
  private static final String PatientClassDescription = "PatientClassDescription";
  private static final String PatientInfo = "PatientInfo";
  private static final String BillRecNo = "BillRecNo";
  private static final String LockYN = "LockYN";

  public String getaMPMDecription() {
    return aMPMDecription;
  }

  public String getClinicDescription() {
    return clinicDescription;
  }

  public String getClinicNo() {
    return clinicNo;
  }

  public String getComeClinicDateString() {
    return comeClinicDateString;
  }

  public String getDeptDescription() {
    return deptDescription;
  }

  public String getDoctorName() {
    return doctorName;
  }

  public String getInsuranceInfo() {
    return insuranceInfo;
  }

  /**
   * Returns the field itself, not a copy, so adding to the result changes this object's payments
   * and what toBilParcelable converts.
   */
  public ArrayList<VhctKioskOutReceiptPayInfoParcelable> getKioskOutReceiptPayInfoParcelables() {
    return kioskOutReceiptPayInfoParcelables;
  }

  public String getNeedToPayAmount() {
    return needToPayAmount;
  }

  public String getPatientClassDescription() {
    return patientClassDescription;
  }

  public VhctPatientInfoParcelable getPatientInfo() {
    return patientInfo;
  }

  public void setaMPMDecription(String aMPMDecription) {
    this.aMPMDecription = aMPMDecription;
  }

  public void setClinicDescription(String clinicDescription) {
    this.clinicDescription = clinicDescription;
  }

  public void setClinicNo(String clinicNo) {
    this.clinicNo = clinicNo;
  }

  public void setComeClinicDateString(String comeClinicDateString) {
    this.comeClinicDateString = comeClinicDateString;
  }

  public void setDeptDescription(String deptDescription) {
    this.deptDescription = deptDescription;
  }

  public void setDoctorName(String doctorName) {
    this.doctorName = doctorName;
  }

  public void setInsuranceInfo(String insuranceInfo) {
    this.insuranceInfo = insuranceInfo;
  }

  /**
   * Stores the given reference as is; passing null makes the for-each in toBilParcelable throw
   * NullPointerException.
   */
  public void setKioskOutReceiptPayInfoParcelables(ArrayList<VhctKioskOutReceiptPayInfoParcelable> kioskOutReceiptPayInfoParcelables) {
    this.kioskOutReceiptPayInfoParcelables = kioskOutReceiptPayInfoParcelables;
  }

  public void setNeedToPayAmount(String needToPayAmount) {
    this.needToPayAmount = needToPayAmount;
  }

  public void setPatientClassDescription(String patientClassDescription) {
    this.patientClassDescription = patientClassDescription;
  }

  public void setPatientInfo(VhctPatientInfoParcelable patientInfo) {
    this.patientInfo = patientInfo;
  }

  @Override
  public int describeContents() {
    // Zero tells Android the parcel holds no file descriptors.
    return 0;
  }

  public VhctKioskOutAccountInfoParcelable() {
  }

  /**
   * Android locates this field by the exact name CREATOR when rebuilding the object from a parcel,
   * so it must stay public, static and named this way.
   */
  public static final Creator<VhctKioskOutAccountInfoParcelable> CREATOR = new Creator<VhctKioskOutAccountInfoParcelable>() {

    @Override
    public VhctKioskOutAccountInfoParcelable createFromParcel(Parcel source) {
      return new VhctKioskOutAccountInfoParcelable(source);
    }

    @Override
    public VhctKioskOutAccountInfoParcelable[] newArray(int size) {
      return new VhctKioskOutAccountInfoParcelable[size];
    }
  };

  /**
   * Parcel values carry no field names, so this must read in exactly the order writeToParcel
   * writes: eleven strings, the patient record, then the list. Adding or moving one field here
   * without the same change in writeToParcel and readFromParcel shifts every later value.
   */
  public VhctKioskOutAccountInfoParcelable(Parcel in) {
    aMPMDecription = in.readString();
    clinicDescription = in.readString();
    clinicNo = in.readString();
    comeClinicDateString = in.readString();
    deptDescription = in.readString();
    doctorName = in.readString();
    insuranceInfo = in.readString();
    needToPayAmount = in.readString();
    patientClassDescription = in.readString();
    billRecNo = in.readString();
    lockYN = in.readString();
    // The class loader lets the parcel resolve the nested record's own CREATOR.
    patientInfo = in.readParcelable(VhctPatientInfoParcelable.class.getClassLoader());
    kioskOutReceiptPayInfoParcelables = new ArrayList<VhctKioskOutReceiptPayInfoParcelable>();
    // readList appends into the list it is given, so a fresh list is created first.
    in.readList(kioskOutReceiptPayInfoParcelables, VhctKioskOutReceiptPayInfoParcelable.class.getClassLoader());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(aMPMDecription);
    dest.writeString(clinicDescription);
    dest.writeString(clinicNo);
    dest.writeString(comeClinicDateString);
    dest.writeString(deptDescription);
    dest.writeString(doctorName);
    dest.writeString(insuranceInfo);
    dest.writeString(needToPayAmount);
    dest.writeString(patientClassDescription);
    dest.writeString(billRecNo);
    dest.writeString(lockYN);
    // The caller's flags are passed through unchanged to the nested record's own writeToParcel.
    dest.writeParcelable(patientInfo, flags);
    dest.writeList(kioskOutReceiptPayInfoParcelables);
  }

  /**
   * Repeats the Parcel constructor's sequence but overwrites an existing instance. Both read
   * sequences and writeToParcel must be changed together.
   */
  public void readFromParcel(Parcel in) {
    aMPMDecription = in.readString();
    clinicDescription = in.readString();
    clinicNo = in.readString();
    comeClinicDateString = in.readString();
    deptDescription = in.readString();
    doctorName = in.readString();
    insuranceInfo = in.readString();
    needToPayAmount = in.readString();
    patientClassDescription = in.readString();
    billRecNo = in.readString();
    lockYN = in.readString();
    patientInfo = in.readParcelable(VhctPatientInfoParcelable.class.getClassLoader());
    kioskOutReceiptPayInfoParcelables = new ArrayList<VhctKioskOutReceiptPayInfoParcelable>();
    in.readList(kioskOutReceiptPayInfoParcelables, VhctKioskOutReceiptPayInfoParcelable.class.getClassLoader());
  }

  @Override
  public Object getProperty(int paramInt) {
    // index 11 is reserved and carries no value
    switch (paramInt) {
    case 0:
      return aMPMDecription;
    case 1:
      return clinicDescription;
    case 2:
      return clinicNo;
    case 3:
      return comeClinicDateString;
    case 4:
      return deptDescription;
    case 5:
      return doctorName;
    case 6:
      return insuranceInfo;
    case 7:
      return needToPayAmount;
    case 8:
      return patientClassDescription;
    case 9:
      return patientInfo;
    case 10:
      return billRecNo;
    case 12:
      return lockYN;
    }
    return null;
  }

  @Override
  public int getPropertyCount() {
    // Thirteen counts indexes 0 through 12, including the empty index 11, so the serializer also
    // asks about index 11.
    return 13;
  }

  @Override
  public void getPropertyInfo(int paramInt, @SuppressWarnings("rawtypes") Hashtable paramHashtable, PropertyInfo paramPropertyInfo) {
    switch (paramInt) {
    case 0:
      paramPropertyInfo.name = AMPMDecription;
      paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
      return;
    case 1:
      paramPropertyInfo.name = ClinicDescription;
      paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
      return;
    case 2:
      paramPropertyInfo.name = ClinicNo;
      paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
      return;
    case 3:
      paramPropertyInfo.name = ComeClinicDateString;
      paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
      return;
    case 4:
      paramPropertyInfo.name = DeptDescription;
      paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
      return;
    case 5:
      paramPropertyInfo.name = DoctorName;
      paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
      return;
    case 6:
      paramPropertyInfo.name = InsuranceInfo;
      paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
      return;
    case 7:
      paramPropertyInfo.name = NeedToPayAmount;
      paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
      return;
    case 8:
      paramPropertyInfo.name = PatientClassDescription;
      paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
      return;
    case 9:
      paramPropertyInfo.name = PatientInfo;
      // The nested patient object is typed by its own class, so it is handled as a
      // KvmSerializable rather than a string.
      paramPropertyInfo.type = VhctPatientInfoParcelable.class;
      return;
    case 10:
      paramPropertyInfo.name = BillRecNo;
      paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
      return;
    case 12:
      paramPropertyInfo.name = LockYN;
      paramPropertyInfo.type = PropertyInfo.STRING_CLASS;
      return;
    }
  }

  @Override
  public void setProperty(int paramInt, Object paramObject) {
    switch (paramInt) {
    case 0:
      aMPMDecription = paramObject.toString();
      return;
    case 1:
      clinicDescription = paramObject.toString();
      return;
    case 2:
      clinicNo = paramObject.toString();
      return;
    case 3:
      comeClinicDateString = paramObject.toString();
      return;
    case 4:
      deptDescription = paramObject.toString();
      return;
    case 5:
      doctorName = paramObject.toString();
      return;
    case 6:
      insuranceInfo = paramObject.toString();
      return;
    case 7:
      needToPayAmount = paramObject.toString();
      return;
    case 8:
      patientClassDescription = paramObject.toString();
      return;
    case 9:
      patientInfo = (VhctPatientInfoParcelable) paramObject;
      return;
    case 10:
      billRecNo = paramObject.toString();
      return;
    case 12:
      lockYN = paramObject.toString();
      return;
    }
  }

  public String getBillRecNo() {
    return billRecNo;
  }

  public void setBillRecNo(String paramBillRecNo) {
    this.billRecNo = paramBillRecNo;
  }

  public String getLockYN() {
    return lockYN;
  }

  public void setLockYN(String lockYN) {
    this.lockYN = lockYN;
  }

  /**
   * Copies every summary field and the patient reference into a new BilParcelable, reformatting
   * only the clinic date. paramFiscid is set on the bill and on every converted payment item;
   * paramCategory goes only on the bill.
   */
  public BilParcelable toBilParcelable(String paramFiscid, String paramCategory) {

    BilParcelable bilParcelable = new BilParcelable();
    bilParcelable.setaMPMDecription(this.aMPMDecription);
    bilParcelable.setClinicDescription(this.clinicDescription);
    bilParcelable.setClinicNo(this.clinicNo);
    String tempCluncdate = this.comeClinicDateString;
    // yyyyMMdd -> yyyy-MM-dd
    if (this.comeClinicDateString.length() == 8) {
      tempCluncdate = new StringBuilder()
          .append(this.comeClinicDateString.substring(0, 4)).append("-")
          .append(this.comeClinicDateString.substring(4, 6)).append("-")
          .append(this.comeClinicDateString.substring(6, 8)).toString();
    }
    bilParcelable.setComeClinicDateString(tempCluncdate);
    bilParcelable.setDeptDescription(this.deptDescription);
    bilParcelable.setDoctorName(this.doctorName);
    bilParcelable.setInsuranceInfo(this.insuranceInfo);
    bilParcelable.setNeedToPayAmount(this.needToPayAmount);
    bilParcelable.setPatientClassDescription(this.patientClassDescription);
    bilParcelable.setBillRecNo(this.billRecNo);
    bilParcelable.setFiscid(paramFiscid);
    bilParcelable.setCategory(paramCategory);
    bilParcelable.setLockYN(this.lockYN);
    bilParcelable.setPatientInfo(this.patientInfo);
    // Items are appended in list order, each converted with the same paramFiscid. An empty list
    // adds nothing to the BilParcelable's pay list.
    for (VhctKioskOutReceiptPayInfoParcelable vhctKioskOutReceiptPayInfoParcelable : this.kioskOutReceiptPayInfoParcelables)
      bilParcelable.getPayParcelables().add(vhctKioskOutReceiptPayInfoParcelable.toPayParcelable(paramFiscid));
    return bilParcelable;
  }
}
