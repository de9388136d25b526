/*
 * Hosts the single-form PDF screen. It makes its toolbar the action bar, locks the screen to
 * portrait and adds PdfItemFirstFragment once; the fragment reads the intent's extras itself.
 */
package tw.com.quariren.QUAVIVEL.pdf;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import tw.com.quariren.QUAVIVEL.R;

/**
 * Shows one consent form as a PDF, for the rows of PdfListMainActivity that do not go to the web
 * signing screen (forms finished, or waiting on another signer), and lets the member sign the
 * blocks that wait on the member. The form, the member and the PDF password come in the extras
 * (hospital, oauthParcelable, PdfContractParcelable, pdfPassword); PdfItemFirstFragment reads
 * them and does the work.
 */
public class PdfItemMainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_item_main);
        Toolbar toolbar = findViewById(R.id.pdf_main_toolbar);
        // Must run before the fragment's view is created, because the fragment sets its title
        // through getSupportActionBar.
        setSupportActionBar(toolbar);
        //設定直排
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // After recreation the fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PdfItemFirstFragment.newInstance())
                    .commit();
        }
    }
}
