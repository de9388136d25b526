/*
 * Sets the window's secure and orientation flags from the intent's extras, then loads urlString
 * into a WebView with JavaScript and DOM storage on. The extras also choose one of three ways to
 * load: a form POST, a GET with an Authorization header, or a plain GET.
 */
package tw.com.quariren.QUAVIVEL;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Shows the page "urlString" inside the app. Extras: "postData" posts that form to the page,
 * "webTokenType"/"webAccessToken" send "Authorization: type token" with it, "bFlagSecure" keeps
 * the screen out of screenshots and "bFixOrientation" holds it upright.
 */
public class WebViewMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extras bundle is replaced by an empty one, so every flag below reads as false
        // and urlString as null.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // The window flags are set before setContentView, so the first frame already follows them.
        if (extras.getBoolean("bFlagSecure", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        if (extras.getBoolean("bFixOrientation", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_web_view_main);

        WebView webView = findViewById(R.id.webViewhpp);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        String url = extras.getString("urlString");
        String postData = extras.getString("postData");
        String accessToken = extras.getString("webAccessToken");
        // postData takes priority. A request with both postData and a token is posted without the
        // Authorization header, and the token is used only when nothing is posted.
        if (postData != null) {
            webView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
        } else if (accessToken != null) {
            // The header value is the token type and the token joined by one space, for example
            // "Bearer abc".
            webView.loadUrl(url, Collections.singletonMap("Authorization", extras.getString("webTokenType") + " " + accessToken));
        } else {
            webView.loadUrl(url);
        }
    }
}
