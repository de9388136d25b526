/*
 * Describes one signature area in a PDF: name, unique id, role name, page and position, size, a
 * sign status string, and flags for hidden, completed, required, read-only and current state.
 * PdfContractParcelable keeps these in sourceSigns and passes them through a Parcel with
 * writeTypedList and this class's CREATOR. The field defaults make a new area visible, not
 * completed, required and editable, and the short constructor forwards those same defaults.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

public class PdfSourceSignParcelable implements Parcelable {
    private String signName;
    private String uniqueId;
    private String roleName;
    /**
     * Page, position and size are all floats and are written and read as four-byte floats.
     */
    private float positionPage;
    private float positionX;
    private float positionY;
    private float width;
    private float height;
    /**
     * These defaults hold for the no-argument constructor until setters are called. The Parcel
     * constructor overwrites every one of them from the stream.
     */
    private boolean hidden = false;
    private boolean completed = false;
    private boolean required = true;
    private boolean readonly = false;
    private String signStatus;
    private boolean currentStatus = false;

    public PdfSourceSignParcelable() {
    }

    /**
     * Supplies hidden false, completed false, required true and readonly false, the same values as
     * the field defaults, and forwards everything to the full constructor.
     */
    public PdfSourceSignParcelable(String signName, String uniqueId, String roleName, float positionPage, float positionX, float positionY, float width, float height, boolean currentStatus) {
        this(signName, uniqueId, roleName, positionPage, positionX, positionY, width, height, false, false, true, false, currentStatus);
    }

    /**
     * Copies each argument into its field with no checks on ranges or nulls.
     */
    public PdfSourceSignParcelable(String signName, String uniqueId, String roleName, float positionPage, float positionX, float positionY, float width, float height, boolean hidden, boolean completed, boolean required, boolean readonly, boolean currentStatus) {
        this.signName = signName;
        this.uniqueId = uniqueId;
        this.roleName = roleName;
        this.positionPage = positionPage;
        this.positionX = positionX;
        this.positionY = positionY;
        this.width = width;
        this.height = height;
        this.hidden = hidden;
        this.completed = completed;
        this.required = required;
        this.readonly = readonly;
        this.signStatus = signStatus;
        this.currentStatus = currentStatus;
    }

    /**
     * Reads, in the order writeToParcel writes them, three strings, five floats, four flag bytes,
     * signStatus, then currentStatus. A mismatch on either side shifts every later value.
     */
    public PdfSourceSignParcelable(Parcel in) {
        this.signName = in.readString();
        this.uniqueId = in.readString();
        this.roleName = in.readString();
        this.positionPage = in.readFloat();
        this.positionX = in.readFloat();
        this.positionY = in.readFloat();
        this.width = in.readFloat();
        this.height = in.readFloat();
        // Each flag is one byte, so any nonzero value reads back as true.
        this.hidden = in.readByte() != 0;
        this.completed = in.readByte() != 0;
        this.required = in.readByte() != 0;
        this.readonly = in.readByte() != 0;
        this.signStatus = in.readString();
        this.currentStatus = in.readByte() != 0;
    }

    /**
     * PdfContractParcelable passes this to createTypedArrayList to rebuild each entry of
     * sourceSigns.
     */
    public static final Parcelable.Creator<PdfSourceSignParcelable> CREATOR = new Parcelable.Creator<PdfSourceSignParcelable>() {
        /**
         * 使用一個現有的Parcel來建立你的Parcelable實現
         */
        @Override
        public PdfSourceSignParcelable createFromParcel(Parcel in) {
            return new PdfSourceSignParcelable(in);
        }

        @Override
        public PdfSourceSignParcelable[] newArray(int size) {
            return new PdfSourceSignParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(signName);
        out.writeString(uniqueId);
        out.writeString(roleName);
        out.writeFloat(positionPage);
        out.writeFloat(positionX);
        out.writeFloat(positionY);
        out.writeFloat(width);
        out.writeFloat(height);
        out.writeByte((byte) (hidden ? 1 : 0));
        out.writeByte((byte) (completed ? 1 : 0));
        out.writeByte((byte) (required ? 1 : 0));
        out.writeByte((byte) (readonly ? 1 : 0));
        out.writeString(signStatus);
        out.writeByte((byte) (currentStatus ? 1 : 0));
    }

    public String getSignName() {
        return signName;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public float getPositionPage() {
        return positionPage;
    }

    public void setPositionPage(float positionPage) {
        this.positionPage = positionPage;
    }

    public float getPositionX() {
        return positionX;
    }

    public void setPositionX(float positionX) {
        this.positionX = positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * Defaults to true, unlike the other three boolean flags set with it.
     */
    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public String getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(String signStatus) {
        this.signStatus = signStatus;
    }

    public boolean isCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(boolean currentStatus) {
        this.currentStatus = currentStatus;
    }
}
