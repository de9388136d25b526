/*
 * Hosts the bills flow in one fragment container. The first creation puts a FinanceMainFragment
 * there with the intent's extras as its arguments, and the payment fragments later replace it in
 * the same container. The card dialog calls setEcpgCard and removeEcpgCard, which forward the card
 * to whichever pay fragment is showing at that moment.
 */
package tw.com.quariren.QUAVIVEL.finance;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import tw.com.quariren.QUAVIVEL.R;
import tw.com.quariren.QUAVIVEL.om.EcpgCardParcelable;
import javax.net.ssl.SSLSession;
import tw.com.quariren.QUAVIVEL.RecordMainActivity;

/**
 * The bills screen (行動繳費). PatientInfoMainActivity starts it with the patient's unpaid bills
 * (outAccountInfoParcelables) and their figures (hospital, idNo, gender, amount, bilType, json,
 * sects, sectNames, ...); it shows them in FinanceMainFragment, which gets those extras as its
 * arguments, and the payment fragments that FinanceMainFragment opens take its place in the same
 * container (R.id.fragment_finance_linearLayout).
 */
public class FinanceMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A recreated screen gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            Fragment fragment = new FinanceMainFragment();
            // The intent's extras become the fragment's arguments; with no extras the arguments
            // are null.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_finance_linearLayout, fragment)
                    .commit();
        }
    }

    /** A stored card picked in ModalBottomCardItemListDialogFragment goes to the pay fragment shown. */
    public void setEcpgCard(EcpgCardParcelable ecpgCard) {
        // Only the fragment now in the container is asked. If it is not one of the three pay
        // fragments, for example FinanceMainFragment, the card is dropped with no error.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_finance_linearLayout);
        if (fragment instanceof FinanceHppPayAPIFragment) {
            ((FinanceHppPayAPIFragment) fragment).setEcpgCard(ecpgCard);
        } else if (fragment instanceof FinanceFiscPayAPIFragment) {
            ((FinanceFiscPayAPIFragment) fragment).setEcpgCard(ecpgCard);
        } else if (fragment instanceof FinanceTCBPayAPIFragment) {
            ((FinanceTCBPayAPIFragment) fragment).setEcpgCard(ecpgCard);
        }
    }

    /** A stored card deleted in ModalBottomCardItemListDialogFragment: the pay fragment shown removes it. */
    public void removeEcpgCard(EcpgCardParcelable ecpgCard) {
        // Same lookup as setEcpgCard; a removal while no pay fragment is shown does nothing.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_finance_linearLayout);
        if (fragment instanceof FinanceHppPayAPIFragment) {
            ((FinanceHppPayAPIFragment) fragment).removeEcpgCard(ecpgCard);
        } else if (fragment instanceof FinanceFiscPayAPIFragment) {
            ((FinanceFiscPayAPIFragment) fragment).removeEcpgCard(ecpgCard);
        } else if (fragment instanceof FinanceTCBPayAPIFragment) {
            ((FinanceTCBPayAPIFragment) fragment).removeEcpgCard(ecpgCard);
        }
    }

    // The host check that DelegatingHostnameVerifier hands on to: the app's own check of an HTTPS
    // host, the platform's default verifier (RecordMainActivity.HttpTask.verify).
    static boolean verifyHostname(String hostname, SSLSession session) {
        // Returns whatever RecordMainActivity.HttpTask.verify decides for this host and session,
        // unchanged.
        return RecordMainActivity.HttpTask.verify(hostname, session);
    }
}
