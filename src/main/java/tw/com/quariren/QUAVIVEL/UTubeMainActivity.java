/*
 * Loads the intent's video extra into a JavaScript-enabled WebView: a full address loads as given,
 * and anything else is treated as an id inside the embed address. The hospital extra is not read
 * here.
 */
package tw.com.quariren.QUAVIVEL;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays a drug's video (a prescription row's video button). Extras: "video", a video id or a
 * full address, and "hospital". An id plays in the video site's embedded player.
 */
public class UTubeMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utube_main);
        String video = getIntent().getStringExtra("video");
        WebView player = findViewById(R.id.youtubePlayerView);
        player.getSettings().setJavaScriptEnabled(true);
        player.setWebViewClient(new WebViewClient());
        player.loadUrl(video.startsWith("http") ? video : "https://www.youtube.com/embed/" + video);
    }
}
