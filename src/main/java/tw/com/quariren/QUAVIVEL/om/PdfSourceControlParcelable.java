/*
 * Describes one form control placed on a PDF page: its id, a rectangle given by two corner
 * coordinate arrays, page number, name, current and default value, type, group, read-only and
 * must-input flags, and signer sequence and identity. PdfContractParcelable collects these in
 * sourceControls and writes them with writeTypedList, which calls writeToParcel here for each
 * element. They are read back through CREATOR. The Parcel constructor and writeToParcel share one
 * field order.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

public class PdfSourceControlParcelable implements Parcelable {

    private int controlId;
    /**
     * The corner arrays are stored by reference, not copied, so the constructor, setters and
     * getters all share the caller's array. No length is enforced on them.
     */
    private double[] lowerleft;
    private double[] upperright;
    private int pageNum;
    private String controlName;
    private String controlValue;

    private String defaultValue;
    private String controlType;
    private String controlGroup;
    private boolean readonly;
    private boolean mustinput;
    private int signSeq;
    private String signerId;
    private String signerName;

    public PdfSourceControlParcelable() {
    }

    /**
     * Assigns each argument to its field unchanged, with no checks; the two arrays are kept as
     * given.
     */
    public PdfSourceControlParcelable(int controlId, double[] lowerleft, double[] upperright, int pageNum, String controlName, String controlValue, String defaultValue, String controlType, String controlGroup, boolean readonly, boolean mustinput, int signSeq, String signerId, String signerName) {
        this.controlId = controlId;
        this.lowerleft = lowerleft;
        this.upperright = upperright;
        this.pageNum = pageNum;
        this.controlName = controlName;
        this.controlValue = controlValue;
        this.defaultValue = defaultValue;
        this.controlType = controlType;
        this.controlGroup = controlGroup;
        this.readonly = readonly;
        this.mustinput = mustinput;
        this.signSeq = signSeq;
        this.signerId = signerId;
        this.signerName = signerName;
    }

    /**
     * Reads fields in the order writeToParcel writes them. createDoubleArray allocates a new array
     * from the stored length, and an array written as null reads back as null.
     */
    public PdfSourceControlParcelable(Parcel in) {
        this.controlId = in.readInt();
        this.lowerleft = in.createDoubleArray();
        this.upperright = in.createDoubleArray();
        this.pageNum = in.readInt();
        this.controlName = in.readString();
        this.controlValue = in.readString();
        this.defaultValue = in.readString();
        this.controlType = in.readString();
        this.controlGroup = in.readString();
        // Each flag is one byte, so anything but 0 reads back as true.
        this.readonly = in.readByte() != 0;
        this.mustinput = in.readByte() != 0;
        this.signSeq = in.readInt();
        this.signerId = in.readString();
        this.signerName = in.readString();
    }

    /**
     * PdfContractParcelable passes this to createTypedArrayList to rebuild each control in
     * sourceControls.
     */
    public static final Parcelable.Creator<PdfSourceControlParcelable> CREATOR = new Parcelable.Creator<PdfSourceControlParcelable>() {
        /**
         * 使用一個現有的Parcel來建立你的Parcelable實現
         */
        @Override
        public PdfSourceControlParcelable createFromParcel(Parcel in) {
            return new PdfSourceControlParcelable(in);
        }

        @Override
        public PdfSourceControlParcelable[] newArray(int size) {
            return new PdfSourceControlParcelable[size];
        }
    };

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(controlId);
        out.writeDoubleArray(lowerleft);
        out.writeDoubleArray(upperright);
        out.writeInt(pageNum);
        out.writeString(controlName);
        out.writeString(controlValue);
        out.writeString(defaultValue);
        out.writeString(controlType);
        out.writeString(controlGroup);
        out.writeByte((byte) (readonly ? 1 : 0));
        out.writeByte((byte) (mustinput ? 1 : 0));
        out.writeInt(signSeq);
        out.writeString(signerId);
        out.writeString(signerName);
    }

    public int getControlId() {
        return controlId;
    }

    public void setControlId(int controlId) {
        this.controlId = controlId;
    }

    /**
     * Returns the stored array itself, so writing into it changes this control and what it later
     * parcels.
     */
    public double[] getLowerleft() {
        return lowerleft;
    }

    public void setLowerleft(double[] lowerleft) {
        this.lowerleft = lowerleft;
    }

    public double[] getUpperright() {
        return upperright;
    }

    public void setUpperright(double[] upperright) {
        this.upperright = upperright;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public String getControlName() {
        return controlName;
    }

    public void setControlName(String controlName) {
        this.controlName = controlName;
    }

    public String getControlValue() {
        return controlValue;
    }

    public void setControlValue(String controlValue) {
        this.controlValue = controlValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getControlGroup() {
        return controlGroup;
    }

    public void setControlGroup(String controlGroup) {
        this.controlGroup = controlGroup;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public boolean isMustinput() {
        return mustinput;
    }

    public void setMustinput(boolean mustinput) {
        this.mustinput = mustinput;
    }

    public int getSignSeq() {
        return signSeq;
    }

    public void setSignSeq(int signSeq) {
        this.signSeq = signSeq;
    }

    public String getSignerId() {
        return signerId;
    }

    public void setSignerId(String signerId) {
        this.signerId = signerId;
    }

    public String getSignerName() {
        return signerName;
    }

    public void setSignerName(String signerName) {
        this.signerName = signerName;
    }

}
