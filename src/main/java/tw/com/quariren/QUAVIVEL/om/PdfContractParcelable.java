/*
 * Carries one contract document between Android components as a Parcelable: patient and ward
 * details, workstage state, the next signing role, optional raw contract bytes, and lists of
 * signature areas and form controls. The Parcel constructor and writeToParcel must handle the same
 * fields in the same order. The nested role and the list elements read and write their own part of
 * the stream through their own Parcelable code. Equality and hashing look only at hisId and
 * workstageId, so a contract can be found in collections by those two keys while its other fields
 * differ.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class PdfContractParcelable implements Parcelable {

    private int errorCode;
    private String errorMessage;
    private String hisId;
    private String patientName;
    /**
     * writeToParcel does not write this Date, createDatetime or orderDatetime, so an instance
     * rebuilt from a Parcel has all three null.
     */
    private Date patientBirthdate;
    private String patientGender;
    private String patientIdNo;
    private String section;
    private String ward;
    private String bed;
    private String attDocId;
    private String resDocId;
    private String status;

    private String slot;
    private boolean finished;
    private Date createDatetime;
    private Date orderDatetime;
    private String documentName;
    private String mrNo;
    private String wsType;
    private int signCusStatus;

    private String workstageId;
    private int workstageStatus;

    private String contractSourcePath;
    private String editorUrl;
    private String signDocUrl;
    private String consentType;
    private PdfSignRoleParcelable nextSignRole;

    /**
     * Raw contract content that crosses a Parcel only on API 33 and above; on older devices it
     * arrives as null.
     */
    private byte[] contractBytes;

    /**
     * Both lists start empty so addSign and addControl work on a fresh instance. A setter or a
     * Parcel read can replace either list with null.
     */
    private ArrayList<PdfSourceSignParcelable> sourceSigns = new ArrayList<>();
    private ArrayList<PdfSourceControlParcelable> sourceControls = new ArrayList<>();

    public PdfContractParcelable() { }

    /**
     * Rebuilds an instance in exactly the order writeToParcel writes. Inserting, removing or
     * reordering a read here without the same change there shifts every later value onto the wrong
     * field.
     */
    public PdfContractParcelable(Parcel in) {
        this.errorCode = in.readInt();
        this.errorMessage = in.readString();
        this.hisId = in.readString();
        this.patientName = in.readString();
        this.patientGender = in.readString();
        this.patientIdNo = in.readString();
        this.attDocId = in.readString();
        this.wsType = in.readString();
        this.resDocId = in.readString();
        this.status = in.readString();
        this.slot = in.readString();
        this.section = in.readString();
        this.ward = in.readString();
        this.bed = in.readString();
        this.mrNo = in.readString();
        // finished travels as one byte, 1 for true, so any nonzero byte reads back as true.
        this.finished = in.readByte() != 0;
        this.documentName = in.readString();
        this.signCusStatus = in.readInt();
        this.workstageId = in.readString();
        this.workstageStatus = in.readInt();
        this.consentType = in.readString();
        // The class loader is needed because writeParcelable stores the concrete class name in
        // front of the role's own fields. A null role written there reads back as null.
        this.nextSignRole = in.readParcelable(PdfSignRoleParcelable.class.getClassLoader());
        this.contractSourcePath = in.readString();
        this.editorUrl = in.readString();
        this.signDocUrl = in.readString();
        // Blobs are only exchanged on API 33+; writeToParcel mirrors this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Below API 33 nothing is read here, so contractBytes keeps its default null.
            this.contractBytes = in.readBlob();
        }
        // Each list is rebuilt through its element type's CREATOR. A list that was written as null
        // comes back null, replacing the empty default.
        sourceSigns = in.createTypedArrayList(PdfSourceSignParcelable.CREATOR);
        sourceControls = in.createTypedArrayList(PdfSourceControlParcelable.CREATOR);
    }

    /**
     * Every Parcelable needs this public static field so instances can be rebuilt from a Parcel;
     * createFromParcel hands the Parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator<PdfContractParcelable> CREATOR = new Parcelable.Creator<PdfContractParcelable>() {
        /**
         * 使用一個現有的Parcel來建立你的Parcelable實現
         */
        @Override
        public PdfContractParcelable createFromParcel(Parcel in) {
            return new PdfContractParcelable(in);
        }

        @Override
        public PdfContractParcelable[] newArray(int size) {
            return new PdfContractParcelable[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(errorCode);
        out.writeString(errorMessage);
        out.writeString(hisId);
        out.writeString(patientName);
        out.writeString(patientGender);
        out.writeString(patientIdNo);
        out.writeString(attDocId);
        out.writeString(wsType);
        out.writeString(resDocId);
        out.writeString(status);
        out.writeString(slot);
        out.writeString(section);
        out.writeString(ward);
        out.writeString(bed);
        out.writeString(mrNo);
        out.writeByte((byte) (finished ? 1 : 0));
        out.writeString(documentName);
        out.writeInt(signCusStatus);
        out.writeString(workstageId);
        out.writeInt(workstageStatus);
        out.writeString(consentType);
        out.writeParcelable(nextSignRole, flags);
        out.writeString(contractSourcePath);
        out.writeString(editorUrl);
        out.writeString(signDocUrl);
        // Writer and reader run this same SDK check, so they agree on whether the blob is in the
        // stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            out.writeBlob(contractBytes);
        }
        // writeTypedList writes a count and then each element through its own writeToParcel. A
        // null list is written as a marker that reads back as null.
        out.writeTypedList(sourceSigns);
        out.writeTypedList(sourceControls);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PdfContractParcelable)) {
            return false;
        }
        PdfContractParcelable that = (PdfContractParcelable) o;
        return Objects.equals(this.hisId, that.hisId)
                && Objects.equals(this.workstageId, that.workstageId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hisId, workstageId);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getHisId() {
        return hisId;
    }

    public void setHisId(String hisId) {
        this.hisId = hisId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public Date getPatientBirthdate() {
        return patientBirthdate;
    }

    public void setPatientBirthdate(Date patientBirthdate) {
        this.patientBirthdate = patientBirthdate;
    }

    public String getPatientGender() {
        return patientGender;
    }

    public void setPatientGender(String patientGender) {
        this.patientGender = patientGender;
    }

    public String getPatientIdNo() {
        return patientIdNo;
    }

    public void setPatientIdNo(String patientIdNo) {
        this.patientIdNo = patientIdNo;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getWard() {
        return ward;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public String getBed() {
        return bed;
    }

    public void setBed(String bed) {
        this.bed = bed;
    }

    public String getAttDocId() {
        return attDocId;
    }

    public void setAttDocId(String attDocId) {
        this.attDocId = attDocId;
    }

    public String getResDocId() {
        return resDocId;
    }

    public void setResDocId(String resDocId) {
        this.resDocId = resDocId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSlot() {
        return slot;
    }

    public void setSlot(String slot) {
        this.slot = slot;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public Date getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(Date createDatetime) {
        this.createDatetime = createDatetime;
    }

    public Date getOrderDatetime() {
        return orderDatetime;
    }

    public void setOrderDatetime(Date orderDatetime) {
        this.orderDatetime = orderDatetime;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getMrNo() {
        return mrNo;
    }

    public void setMrNo(String mrNo) {
        this.mrNo = mrNo;
    }

    public String getWsType() {
        return wsType;
    }

    public void setWsType(String wsType) {
        this.wsType = wsType;
    }

    public int getSignCusStatus() {
        return signCusStatus;
    }

    public void setSignCusStatus(int signCusStatus) {
        this.signCusStatus = signCusStatus;
    }

    public String getWorkstageId() {
        return workstageId;
    }

    public void setWorkstageId(String workstageId) {
        this.workstageId = workstageId;
    }

    public int getWorkstageStatus() {
        return workstageStatus;
    }

    public void setWorkstageStatus(int workstageStatus) {
        this.workstageStatus = workstageStatus;
    }

    public String getContractSourcePath() {
        return contractSourcePath;
    }

    public void setContractSourcePath(String contractSourcePath) {
        this.contractSourcePath = contractSourcePath;
    }

    public String getEditorUrl() {
        return editorUrl;
    }

    public void setEditorUrl(String editorUrl) {
        this.editorUrl = editorUrl;
    }

    public String getSignDocUrl() {
        return signDocUrl;
    }

    public void setSignDocUrl(String signDocUrl) {
        this.signDocUrl = signDocUrl;
    }

    public String getConsentType() {
        return consentType;
    }

    public void setConsentType(String consentType) {
        this.consentType = consentType;
    }

    public PdfSignRoleParcelable getNextSignRole() {
        return nextSignRole;
    }

    public void setNextSignRole(PdfSignRoleParcelable nextSignRole) {
        this.nextSignRole = nextSignRole;
    }

    public byte[] getContractBytes() {
        return contractBytes;
    }

    public void setContractBytes(byte[] contractBytes) {
        this.contractBytes = contractBytes;
    }

    /**
     * Returns the live list, not a copy, so the caller's changes show up in this object and in
     * what writeToParcel sends.
     */
    public ArrayList<PdfSourceSignParcelable> getSourceSigns() {
        return sourceSigns;
    }

    /**
     * Keeps the caller's list as given. Passing null makes addSign throw.
     */
    public void setSourceSigns(ArrayList<PdfSourceSignParcelable> sourceSigns) {
        this.sourceSigns = sourceSigns;
    }

    /**
     * Returns the live list, so the caller's edits change what is parceled.
     */
    public ArrayList<PdfSourceControlParcelable> getSourceControls() {
        return sourceControls;
    }

    public void setSourceControls(ArrayList<PdfSourceControlParcelable> sourceControls) {
        this.sourceControls = sourceControls;
    }

    /**
     * Appends without checking for duplicates or null. Throws NullPointerException if
     * sourceControls was set to null or read back as null.
     */
    public void addControl(PdfSourceControlParcelable control) {
        this.sourceControls.add(control);
    }

    /**
     * Same append rule as addControl, applied to sourceSigns.
     */
    public void addSign(PdfSourceSignParcelable sign) {
        this.sourceSigns.add(sign);
    }
}
