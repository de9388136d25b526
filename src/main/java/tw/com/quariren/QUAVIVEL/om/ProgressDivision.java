/*
 * Holds a fixed set of twelve values (section, room and doctor strings, call/next/now counters
 * with their type strings, a position string and a return code and message) as a mutable bean that
 * can be passed between Android components as a Parcelable. An instance is built by one of the two
 * field constructors, or rebuilt from a Parcel by CREATOR. Setters can change any field
 * afterwards. Parceling works only because the Parcel constructor reads the fields back in exactly
 * the order writeToParcel writes them.
 */
package tw.com.quariren.QUAVIVEL.om;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgressDivision implements Parcelable {
    private String sectCode;
    private String sectName;
    private String roomCode;
    private String docName;
    private int callNum;
    private int nextNum;
    private String nextType;
    private int nowNum;
    private String nowType;
    private String position;
    private int rtnCode;
    private String rtnMessage;

    /**
     * Reads the twelve fields in the same order writeToParcel writes them. Reordering one side
     * alone shifts every later value, and a readInt landing on a written string corrupts the rest
     * of the object. CREATOR calls this constructor.
     */
    public ProgressDivision(Parcel in){
        sectCode = in.readString();
        sectName = in.readString();
        roomCode = in.readString();
        docName = in.readString();
        callNum = in.readInt();
        nextNum = in.readInt();
        nextType = in.readString();
        nowNum = in.readInt();
        nowType = in.readString();
        position = in.readString();
        rtnCode = in.readInt();
        rtnMessage = in.readString();
    }
    /**
     * Short form for when only the call count is known. It fills nextNum and nowNum with 0 and
     * nextType and nowType with empty strings, so callNum 12 gives nextNum 0, nowNum 0 and both
     * types empty.
     */
    public ProgressDivision(String sectCode, String sectName, String roomCode, String docName, int callNum, String position) {
        this(sectCode, sectName, roomCode, docName, callNum, 0, "", 0, "", position);
    }
    /**
     * Sets ten of the twelve fields. rtnCode and rtnMessage keep their defaults, 0 and null, until
     * their setters run or the object comes from a Parcel.
     */
    public ProgressDivision(String sectCode, String sectName, String roomCode, String docName, int callNum, int nextNum, String nextType, int nowNum, String nowType, String position) {
        this.sectCode = sectCode;
        this.sectName = sectName;
        this.roomCode = roomCode;
        this.docName = docName;
        this.callNum = callNum;
        this.nextNum = nextNum;
        this.nextType = nextType;
        this.nowNum = nowNum;
        this.nowType = nowType;
        this.position = position;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, so no special content flag applies.
        return 0;
    }

    public int getCallNum() {
        return callNum;
    }

    public String getDocName() {
        return docName;
    }

    public int getNextNum() {
        return nextNum;
    }

    public String getNextType() {
        return nextType;
    }

    public int getNowNum() {
        return nowNum;
    }

    public String getNowType() {
        return nowType;
    }

    public String getPosition() {
        return position;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public int getRtnCode() {
        return rtnCode;
    }

    public String getRtnMessage() {
        return rtnMessage;
    }

    public String getSectCode() {
        return sectCode;
    }

    public String getSectName() {
        return sectName;
    }



    public void setCallNum(int callNum) {
        this.callNum = callNum;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setNextNum(int nextNum) {
        this.nextNum = nextNum;
    }

    public void setNextType(String nextType) {
        this.nextType = nextType;
    }

    public void setNowNum(int nowNum) {
        this.nowNum = nowNum;
    }

    public void setNowType(String nowType) {
        this.nowType = nowType;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    public void setRtnCode(int rtnCode) {
        this.rtnCode = rtnCode;
    }

    public void setRtnMessage(String rtnMessage) {
        this.rtnMessage = rtnMessage;
    }

    public void setSectCode(String sectCode) {
        this.sectCode = sectCode;
    }

    public void setSectName(String sectName) {
        this.sectName = sectName;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sectCode);
        dest.writeString(sectName);
        dest.writeString(roomCode);
        dest.writeString(docName);
        dest.writeInt(callNum);
        dest.writeInt(nextNum);
        dest.writeString(nextType);
        dest.writeInt(nowNum);
        dest.writeString(nowType);
        dest.writeString(position);
        dest.writeInt(rtnCode);
        dest.writeString(rtnMessage);
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances, so it must
     * keep that name and signature.
     */
    public static final Parcelable.Creator<ProgressDivision> CREATOR = new Parcelable.Creator<ProgressDivision>(){

        @Override
        public ProgressDivision createFromParcel(Parcel source) {
            return new ProgressDivision(source);
        }

        @Override
        public ProgressDivision[] newArray(int size) {
            // Returns an array of the requested size with every slot null. Parcel fills it when
            // unmarshalling typed arrays.
            return new ProgressDivision[size];
        }
    };
}
