package tw.com.quariren.QUAVIVEL.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class OAuthParcelableTest {

    private static OAuthParcelable roundTrip(OAuthParcelable oauthParcelable) {
        Parcel parcel = Parcel.obtain();
        new Intent().putExtra("oauthParcelable", oauthParcelable).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return intent.getParcelableExtra("oauthParcelable");
    }

    @Test
    public void theSignedInMemberSurvivesTheExtraAndExpiresAfterExpiresIn() {
        Date signedIn = new Date(1700000000000L);
        OAuthParcelable read = roundTrip(new OAuthParcelable(42, "user01", "pw", "acc", "bearer", "ref", "A123456789",
                3600, new Date(1690000000000L), signedIn, "read write".split("\\s+")));
        assertEquals(42, read.getSeqNo());
        assertEquals("user01", read.getUsername());
        assertEquals("acc", read.getAccessToken());
        assertEquals("bearer", read.getTokenType());
        assertEquals("ref", read.getRefreshToken());
        assertEquals("A123456789", read.getUserIdNo());
        assertEquals(new Date(1700003600000L), read.getExpireDate());

        // the sign-in chain blanks a failed member: expiry 0 means expired now
        read.setExpireInt(0);
        assertTrue(read.getExpireDate().getTime() <= System.currentTimeMillis());
        Date expire = new Date(1700000000000L);
        assertEquals(expire, roundTrip(new OAuthParcelable(0, "", "", "", "bearer", "", "", expire, null, null, new String[]{})).getExpireDate());
    }
}
