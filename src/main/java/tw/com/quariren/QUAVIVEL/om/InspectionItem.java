/*
 * Holds one result line: id, ename, cname, a value with unit and reference, valuecolor, groupCode
 * and ordclname, all kept as strings. It is Parcelable, and it writes and reads all nine strings
 * in declaration order. InspectionReport carries a list of these and rebuilds them through this
 * class's CREATOR.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

public class InspectionItem implements Parcelable {

    private String id;
    private String ename;
    private String cname;
    private String value;
    private String unit;
    private String reference;
    private String valuecolor="black";
    private String groupCode;
    private String ordclname;

    /**
     * Takes all nine strings by position, so swapped arguments still compile; keep to the order
     * id, ename, cname, value, unit, reference, valuecolor, groupCode, ordclname.
     */
    public InspectionItem(String id, String ename, String cname, String value, String unit, String reference, String valuecolor, String groupCode, String ordclname) {
        this.id = id;
        this.ename = ename;
        this.cname =cname;
        this.value=value;
        this.unit=unit;
        this.reference=reference;
        this.valuecolor=valuecolor;
        this.groupCode=groupCode;
        this.ordclname=ordclname;
    }


    public String getId() { return id; }
    public String getEname() { return ename; }
    public String getCname() { return cname; }
    /**
     * The value is kept as text; nothing here parses it or compares it with reference.
     */
    public String getValue() { return value; }
    public String getUnit() { return unit; }
    public String getReference() { return reference; }
    public String getValuecolor() { return valuecolor; }
    public String getGroupCode() { return groupCode; }
    public String getOrdclname() { return ordclname; }

    public void setId(String id){ this.id =id; }
    public void setEname(String ename){ this.ename =ename; }
    public void setCname(String cname){ this.cname =cname; }
    public void setValue(String value){ this.value=value; }
    public void setUnit(String unit){ this.unit=unit; }
    public void setReference(String reference){ this.reference=reference; }
    public void setValuecolor(String valuecolor){ this.valuecolor=valuecolor; }
    public void setGroupCode(String groupCode){ this.groupCode=groupCode; }
    public void setOrdclname(String ordclname){ this.ordclname=ordclname; }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all nine strings in declaration order; the Parcel constructor reads them back in that
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.ename);
        dest.writeString(this.cname);
        dest.writeString(this.value);
        dest.writeString(this.unit);
        dest.writeString(this.reference);
        dest.writeString(this.valuecolor);
        dest.writeString(this.groupCode);
        dest.writeString(this.ordclname);
    }

    /**
     * Every field shares the String type, so a read taken out of order would silently put one
     * field's text into another rather than fail.
     */
    public InspectionItem(Parcel in) {
        this.id = in.readString();
        this.ename = in.readString();
        this.cname = in.readString();
        this.value = in.readString();
        this.unit = in.readString();
        this.reference = in.readString();
        this.valuecolor = in.readString();
        this.groupCode = in.readString();
        this.ordclname = in.readString();
    }

    /**
     * InspectionReport's createTypedArrayList calls this CREATOR once for each item in its list.
     */
    public static final Parcelable.Creator<InspectionItem> CREATOR = new Parcelable.Creator<InspectionItem>() {
        @Override
        public InspectionItem createFromParcel(Parcel source) {
            return new InspectionItem(source);
        }

        @Override
        public InspectionItem[] newArray(int size) {
            return new InspectionItem[size];
        }
    };
}
