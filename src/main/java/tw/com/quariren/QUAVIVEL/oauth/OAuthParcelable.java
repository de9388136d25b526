/*
 * Carries a signed-in member's tokens, expiry dates and identity between screens as a Parcelable.
 * The first constructor turns a relative token lifetime into an absolute expireDate and passes
 * everything to the second constructor, which only stores the fields. writeToParcel and the Parcel
 * constructor must handle the fields in the same order. Dates go through a Parcel as longs, via
 * writeDate and readDate, so that a null date survives the trip. setExpireInt later moves the
 * expiry relative to the device clock.
 */
package tw.com.quariren.QUAVIVEL.oauth;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * The signed-in member, passed between screens as the extra "oauthParcelable": the tokens, their
 * expiry and the member's number and ID.
 */
public class OAuthParcelable implements Parcelable {

    private int seqNo;
    private String username;
    private String password;
    private String accessToken;
    private String tokenType;
    private String refreshToken;
    private String userIdNo;
    private Date expireDate;
    private Date updateDate;
    private Date lastNotePasswordDate;
    private String[] scopes;

    /** A token issued at createDate expires expiresIn seconds later. */
    public OAuthParcelable(int seqNo, String username, String password, String accessToken, String tokenType, String refreshToken, String userIdNo, int expiresIn, Date updateDate, Date createDate, String[] scopes) {
        // The multiplication is done in long because an int product overflows once expiresIn
        // passes 2,147,483 seconds. For example, a createDate of t ms with an expiresIn of 3600
        // gives an expireDate of t + 3,600,000. createDate must not be null. updateDate becomes
        // the password-update date, and the note date starts out null.
        this(seqNo, username, password, accessToken, tokenType, refreshToken, userIdNo, new Date(createDate.getTime() + expiresIn * 1000L), updateDate, null, scopes);
    }

    public OAuthParcelable(int seqNo, String username, String password, String accessToken, String tokenType, String refreshToken, String userIdNo, Date expireDate, Date lastUpdatePasswordDate, Date lastNotePasswordDate, String[] scopes) {
        this.seqNo = seqNo;
        this.username = username;
        this.password = password;
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.refreshToken = refreshToken;
        this.userIdNo = userIdNo;
        this.expireDate = expireDate;
        this.updateDate = lastUpdatePasswordDate;
        this.lastNotePasswordDate = lastNotePasswordDate;
        this.scopes = scopes;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must go at the same position in
     * both methods, or every later field is read from the wrong bytes.
     */
    protected OAuthParcelable(Parcel in) {
        seqNo = in.readInt();
        username = in.readString();
        password = in.readString();
        accessToken = in.readString();
        tokenType = in.readString();
        refreshToken = in.readString();
        userIdNo = in.readString();
        expireDate = readDate(in);
        updateDate = readDate(in);
        lastNotePasswordDate = readDate(in);
        // createStringArray gives back null when a null array was written, so scopes may be null
        // after the trip.
        scopes = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(seqNo);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(accessToken);
        dest.writeString(tokenType);
        dest.writeString(refreshToken);
        dest.writeString(userIdNo);
        writeDate(dest, expireDate);
        writeDate(dest, updateDate);
        writeDate(dest, lastNotePasswordDate);
        dest.writeStringArray(scopes);
    }

    /**
     * A Parcel long cannot hold null, so Long.MIN_VALUE stands for a null date and readDate maps
     * it back. A Date at exactly that instant would therefore also come back as null.
     */
    private static void writeDate(Parcel dest, Date date) {
        dest.writeLong(date == null ? Long.MIN_VALUE : date.getTime());
    }

    private static Date readDate(Parcel in) {
        long time = in.readLong();
        return time == Long.MIN_VALUE ? null : new Date(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OAuthParcelable> CREATOR = new Creator<OAuthParcelable>() {
        @Override
        public OAuthParcelable createFromParcel(Parcel in) {
            return new OAuthParcelable(in);
        }

        @Override
        public OAuthParcelable[] newArray(int size) {
            return new OAuthParcelable[size];
        }
    };

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getUserIdNo() {
        return userIdNo;
    }

    public void setUserIdNo(String userIdNo) {
        this.userIdNo = userIdNo;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    /** The token now expires expiresIn seconds from now; 0 means it has expired. */
    public void setExpireInt(int expiresIn) {
        // Counts from the device clock, not the server's clock. The long product keeps large
        // lifetimes from overflowing; for example, 7200 gives now + 7,200,000 ms.
        this.expireDate = new Date(System.currentTimeMillis() + expiresIn * 1000L);
    }

    public void setScopes(String[] scopes) {
        this.scopes = scopes;
    }
}
