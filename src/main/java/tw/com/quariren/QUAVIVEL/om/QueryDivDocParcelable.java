/*
 * Carries four strings, sect, room, docName and rawData, between Android components as a
 * Parcelable. An object is created empty and filled by setters, created from all four values at
 * once, or rebuilt by CREATOR from a Parcel. In that last case the strings are read in the same
 * order writeToParcel writes them.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

public class QueryDivDocParcelable implements Parcelable {
    private String sect;
    private String room;
    private String docName;
    private String rawData;

    /**
     * Leaves all four fields null. writeToParcel accepts null strings and they read back as null.
     */
    public QueryDivDocParcelable() {
    }
    /**
     * All four fields are strings, so reading them in a different order from writeToParcel would
     * not fail. It would silently swap values, for example room ending up in sect.
     */
    public QueryDivDocParcelable(Parcel in){
        sect = in.readString();
        room = in.readString();
        docName = in.readString();
        rawData = in.readString();
    }
    public QueryDivDocParcelable(String sect, String room, String docName, String rawData) {
        this.sect = sect;
        this.room = room;
        this.docName = docName;
        this.rawData = rawData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDocName() {
        return docName;
    }

    public String getRawData() {
        return rawData;
    }

    public String getRoom() {
        return room;
    }

    public String getSect() {
        return sect;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setSect(String sect) {
        this.sect = sect;
    }

    public static final Parcelable.Creator<QueryDivDocParcelable> CREATOR = new Parcelable.Creator<QueryDivDocParcelable>(){

        @Override
        public QueryDivDocParcelable createFromParcel(Parcel source) {
            return new QueryDivDocParcelable(source);
        }

        @Override
        public QueryDivDocParcelable[] newArray(int size) {
            return new QueryDivDocParcelable[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the Parcel constructor reads. The flags argument is not used.
        dest.writeString(sect);
        dest.writeString(room);
        dest.writeString(docName);
        dest.writeString(rawData);
    }
}
