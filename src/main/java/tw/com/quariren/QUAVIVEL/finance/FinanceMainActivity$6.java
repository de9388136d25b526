package tw.com.quariren.QUAVIVEL.finance;

import javax.net.ssl.SSLSession;

import tw.com.quariren.QUAVIVEL.RecordMainActivity;

// The host check that DelegatingHostnameVerifier hands on to: the app's own check of an HTTPS
// host, the platform's default verifier (RecordMainActivity.HttpTask.verify).
final class FinanceMainActivity$6 {
    static boolean verifyHostname(String hostname, SSLSession session) {
        return RecordMainActivity.HttpTask.verify(hostname, session);
    }
}
