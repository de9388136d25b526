/*
 * Lists the RegPharmaParcelable prescriptions passed in the intent's regPharmas extra, one text
 * row each, in an anonymous RecyclerView adapter. The adapter reads the list captured in onCreate,
 * and each row's text is built from six of the item's getters. verifyHostname passes an HTTPS host
 * check on to RecordMainActivity.HttpTask.verify.
 */
package tw.com.quariren.QUAVIVEL;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tw.com.quariren.QUAVIVEL.om.RegPharmaParcelable;
import javax.net.ssl.SSLSession;

/**
 * The chronic prescriptions that PatientInfoMainActivity found with register/arsbs (extras action
 * "regpharma", hospital, oauthParcelable, regPharmas): one row each.
 */
public class RegPharmaMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_pharma_main);
        // Read once and captured by the anonymous adapter below, which is why it is final; the
        // adapter never changes it.
        final ArrayList<RegPharmaParcelable> regPharmas = getIntent().getParcelableArrayListExtra("regPharmas");

        RecyclerView regPharmaMainRecycleView = findViewById(R.id.regPharmaMainRecycleView);
        regPharmaMainRecycleView.setLayoutManager(new LinearLayoutManager(this));
        regPharmaMainRecycleView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
                // inflated row.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.query_reg_pharma_item_layout, parent, false)) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The holder keeps no view fields, so each bind looks up regPharmaTextView again.
                RegPharmaParcelable regPharma = regPharmas.get(position);
                ((TextView) holder.itemView.findViewById(R.id.regPharmaTextView)).setText(
                        "看診日期：" + regPharma.getArsbdate() + "\n看診科別：" + regPharma.getSectnm()
                        + "\n領藥科別：" + regPharma.getArspsect() + "\n掛號日期：" + regPharma.getArspdate()
                        + "　序號：" + regPharma.getArwseq() + "\n調劑狀態：" + regPharma.getArspstatus());
            }

            @Override
            public int getItemCount() {
                // One row per prescription and no empty-state row, so an empty list shows a blank
                // screen.
                return regPharmas.size();
            }
        });
    }

    // The host check that HostnameVerifierDispatcher hands ids 8 and 9 to: the app's own check of an HTTPS
    // host, the platform's default verifier (RecordMainActivity.HttpTask.verify).
    static boolean verifyHostname(String hostname, SSLSession session) {
        // Returns whatever RecordMainActivity.HttpTask.verify decides for this host and session,
        // unchanged.
        return RecordMainActivity.HttpTask.verify(hostname, session);
    }
}
