/*
 * Carries one bill's display fields, a patient-info object and a list of payment objects across
 * Android Parcels, so a bill can be handed between components. writeToParcel writes thirteen
 * strings, then patientInfo, then the payment list. The Parcel constructor and readFromParcel read
 * them back in that same order, so a field that is added or moved must change in all three places
 * together. CREATOR builds new instances through the Parcel constructor, while readFromParcel
 * refills an existing instance in place.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BilParcelable implements Parcelable {
    private String aMPMDecription;			//看診時段
    private String clinicDescription ;
    private String clinicNo;
    private String comeClinicDateString ;	//看診日期
    private String deptDescription ;		//科別
    private String doctorName ;				//醫師姓名
    private String insuranceInfo ;			//保險資訊
    /**
     * Kept as text; nothing in this class parses it as a number.
     */
    private String needToPayAmount ; 		//整筆帳單金額
    private String patientClassDescription;
    private String billRecNo;				//帳單號碼
    private String fiscid;
    private String category ; 				//類別
    private String lockYN;					//帳單是否上鎖
    private VhctPatientInfoParcelable patientInfo;
    /**
     * Starts as an empty list, not null, so a bill made with the no-argument constructor can have
     * payments added through getPayParcelables and can be written at once; setPayParcelables may
     * still store null.
     */
    private ArrayList<PayParcelable> payParcelables = new ArrayList<>();
    /**
     * Leaves every string and patientInfo null; writeString and writeParcelable accept null, so
     * such a bill can still be written.
     */
    public BilParcelable() {


    }
    /**
     * Parcel values carry no names, only position, so reading out of writeToParcel's order would
     * silently shift every later field.
     */
    public BilParcelable(Parcel in) {
        this.aMPMDecription = in.readString();
        this.clinicDescription = in.readString();
        this.clinicNo = in.readString();
        this.comeClinicDateString = in.readString();
        this.deptDescription = in.readString();
        this.doctorName = in.readString();
        this.insuranceInfo = in.readString();
        this.needToPayAmount = in.readString();
        this.patientClassDescription = in.readString();
        this.billRecNo = in.readString();
        this.fiscid = in.readString();
        this.category = in.readString();
        this.lockYN = in.readString();
        // The class loader lets the nested object's class be found when it is unparceled; a null
        // patientInfo that was written reads back as null.
        this.patientInfo = in.readParcelable(VhctPatientInfoParcelable.class.getClassLoader());
        // readList appends to the list it is given rather than replacing its contents, so a fresh
        // list is made first.
        this.payParcelables = new ArrayList<>();
        in.readList(payParcelables, PayParcelable.class.getClassLoader());
    }

    public String getaMPMDecription() {
        return aMPMDecription;
    }

    public void setaMPMDecription(String aMPMDecription) {
        this.aMPMDecription = aMPMDecription;
    }

    public String getClinicDescription() {
        return clinicDescription;
    }

    public void setClinicDescription(String clinicDescription) {
        this.clinicDescription = clinicDescription;
    }

    public String getClinicNo() {
        return clinicNo;
    }

    public void setClinicNo(String clinicNo) {
        this.clinicNo = clinicNo;
    }

    public String getComeClinicDateString() {
        return comeClinicDateString;
    }

    public void setComeClinicDateString(String comeClinicDateString) {
        this.comeClinicDateString = comeClinicDateString;
    }

    public String getDeptDescription() {
        return deptDescription;
    }

    public void setDeptDescription(String deptDescription) {
        this.deptDescription = deptDescription;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getInsuranceInfo() {
        return insuranceInfo;
    }

    public void setInsuranceInfo(String insuranceInfo) {
        this.insuranceInfo = insuranceInfo;
    }

    public String getNeedToPayAmount() {
        return needToPayAmount;
    }

    public void setNeedToPayAmount(String needToPayAmount) {
        this.needToPayAmount = needToPayAmount;
    }

    public String getPatientClassDescription() {
        return patientClassDescription;
    }

    public void setPatientClassDescription(String patientClassDescription) {
        this.patientClassDescription = patientClassDescription;
    }

    public String getBillRecNo() {
        return billRecNo;
    }

    public void setBillRecNo(String billRecNo) {
        this.billRecNo = billRecNo;
    }

    public String getFiscid() {
        return fiscid;
    }

    public void setFiscid(String fiscid) {
        this.fiscid = fiscid;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }


    public String getLockYN() {
        return lockYN;
    }

    public void setLockYN(String lockYN) {
        this.lockYN = lockYN;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter this bill.
     */
    public ArrayList<PayParcelable> getPayParcelables() {
        return payParcelables;
    }

    public void setPayParcelables(ArrayList<PayParcelable> payParcelables) {
        this.payParcelables = payParcelables;
    }

    public VhctPatientInfoParcelable getPatientInfo() {
        return patientInfo;
    }

    public void setPatientInfo(VhctPatientInfoParcelable patientInfo) {
        this.patientInfo = patientInfo;
    }

    /**
     * Zero declares that none of the written contents are file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeList stores each payment through writeValue, which records the element's class so
     * readList can rebuild it with the loader given on the read side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.aMPMDecription);
        dest.writeString(this.clinicDescription);
        dest.writeString(this.clinicNo);
        dest.writeString(this.comeClinicDateString);
        dest.writeString(this.deptDescription);
        dest.writeString(this.doctorName);
        dest.writeString(this.insuranceInfo);
        dest.writeString(this.needToPayAmount);
        dest.writeString(this.patientClassDescription);
        dest.writeString(this.billRecNo);
        dest.writeString(this.fiscid);
        dest.writeString(this.category);
        dest.writeString(this.lockYN);
        dest.writeParcelable(this.patientInfo, flags);
        dest.writeList(this.payParcelables);
    }

    /**
     * Does the same reads as the Parcel constructor on an object that already exists; every field
     * is overwritten and the payment list is replaced, not merged.
     */
    public void readFromParcel(Parcel source) {
        this.aMPMDecription = source.readString();
        this.clinicDescription = source.readString();
        this.clinicNo = source.readString();
        this.comeClinicDateString = source.readString();
        this.deptDescription = source.readString();
        this.doctorName = source.readString();
        this.insuranceInfo = source.readString();
        this.needToPayAmount = source.readString();
        this.patientClassDescription = source.readString();
        this.billRecNo = source.readString();
        this.fiscid = source.readString();
        this.category = source.readString();
        this.lockYN = source.readString();
        this.patientInfo = source.readParcelable(VhctPatientInfoParcelable.class.getClassLoader());
        this.payParcelables = new ArrayList<>();
        source.readList(payParcelables, PayParcelable.class.getClassLoader());
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel; newArray serves
     * typed arrays of them.
     */
    public static final Parcelable.Creator<BilParcelable> CREATOR = new Parcelable.Creator<BilParcelable>() {
        public BilParcelable createFromParcel(Parcel source) {
            return new BilParcelable(source);
        }

        public BilParcelable[] newArray(int size) {
            return new BilParcelable[size];
        }
    };

}
