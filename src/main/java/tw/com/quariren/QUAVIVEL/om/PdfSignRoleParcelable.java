/*
 * Holds one signing role, made of an id, name, description and sign block id. It can travel
 * through a Parcel on its own or nested inside PdfContractParcelable as the next sign role, and
 * its Parcel constructor reads the four fields in the order writeToParcel writes them.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

public class PdfSignRoleParcelable implements Parcelable {
    private int signRoleId;
    private String signRoleName;
    private String desc;
    private String signBlockId;

    public PdfSignRoleParcelable() {
    }

    public PdfSignRoleParcelable(int signRoleId, String signRoleName, String desc, String signBlockId) {
        this.signRoleId = signRoleId;
        this.signRoleName = signRoleName;
        this.desc = desc;
        this.signBlockId = signBlockId;
    }

    /**
     * Reads the int id first, then three strings, in the order writeToParcel writes them. Any
     * change on one side must be mirrored on the other.
     */
    public PdfSignRoleParcelable(Parcel in) {
        this.signRoleId = in.readInt();
        this.signRoleName = in.readString();
        this.desc = in.readString();
        this.signBlockId = in.readString();
    }

    /**
     * readParcelable in PdfContractParcelable, given this class's loader, finds this field and
     * uses it to rebuild a role from the stream.
     */
    public static final Parcelable.Creator<PdfSignRoleParcelable> CREATOR = new Parcelable.Creator<PdfSignRoleParcelable>() {
        /**
         * 使用一個現有的Parcel來建立你的Parcelable實現
         */
        @Override
        public PdfSignRoleParcelable createFromParcel(Parcel in) {
            return new PdfSignRoleParcelable(in);
        }

        @Override
        public PdfSignRoleParcelable[] newArray(int size) {
            return new PdfSignRoleParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(signRoleId);
        out.writeString(signRoleName);
        out.writeString(desc);
        out.writeString(signBlockId);
    }

    public int getSignRoleId() {
        return signRoleId;
    }

    public void setSignRoleId(int signRoleId) {
        this.signRoleId = signRoleId;
    }

    public String getSignRoleName() {
        return signRoleName;
    }

    public void setSignRoleName(String signRoleName) {
        this.signRoleName = signRoleName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSignBlockId() {
        return signBlockId;
    }

    public void setSignBlockId(String signBlockId) {
        this.signBlockId = signBlockId;
    }
}
