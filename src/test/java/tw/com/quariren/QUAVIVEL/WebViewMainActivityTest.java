/*
 * Starts WebViewMainActivity with different intent extras and checks what its WebView was asked to
 * load. The PostingWebView shadow, installed for the whole class through @Config, replaces
 * Robolectric's WebView shadow so that a POST can be observed as well as a GET. One test checks
 * that a GET carries an Authorization header built from webTokenType and webAccessToken. The other
 * checks that postData is sent by POST and that bFlagSecure sets FLAG_SECURE on the window.
 */
package tw.com.quariren.QUAVIVEL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewMainActivityTest.PostingWebView.class)
public class WebViewMainActivityTest {

    /** Robolectric's WebView records loadUrl only; this one records postUrl too. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Last arguments passed to postUrl; both stay null until the activity posts, and each
         * later call overwrites them.
         */
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // Decoded so the assertion can compare against the plain form string; an ASCII body
            // such as merID=1&lidm=F01 decodes to the same text.
            postedData = new String(postData, StandardCharsets.UTF_8);
        }
    }

    private static WebViewMainActivity start(Intent intent) {
        return Robolectric.buildActivity(WebViewMainActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheUrlWithTheBearerTokenItWasGiven() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewMainActivity.class)
                .putExtra("urlString", "https://ltchealthcare.hospital.example/client/app_auth")
                .putExtra("webTokenType", "Bearer")
                .putExtra("webAccessToken", "tok123")
                .putExtra("bFlagSecure", false);
        ShadowWebView web = shadowOf((WebView) start(intent).findViewById(R.id.webViewhpp));
        assertEquals("https://ltchealthcare.hospital.example/client/app_auth", web.getLastLoadedUrl());
        // The header value is the token type and the token joined by one space: Bearer and tok123
        // give "Bearer tok123".
        assertEquals("Bearer tok123", web.getLastAdditionalHttpHeaders().get("Authorization"));
    }

    @Test
    public void postsThePaymentFormOnASecureScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewMainActivity.class)
                .putExtra("urlString", "https://www.focas.fisc.com.tw/FOCAS_WEBPOS/online/")
                .putExtra("postData", "merID=1&lidm=F01")
                .putExtra("bFlagSecure", true);
        WebViewMainActivity activity = start(intent);
        // FLAG_SECURE is one bit of the window's layout flags, so it is tested by masking rather
        // than by equality.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // The cast holds only because @Config installs PostingWebView as the WebView shadow.
        PostingWebView web = (PostingWebView) shadowOf((WebView) activity.findViewById(R.id.webViewhpp));
        assertEquals("https://www.focas.fisc.com.tw/FOCAS_WEBPOS/online/", web.postedUrl);
        assertEquals("merID=1&lidm=F01", web.postedData);
    }
}
