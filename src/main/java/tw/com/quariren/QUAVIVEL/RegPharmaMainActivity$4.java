package tw.com.quariren.QUAVIVEL;

import javax.net.ssl.SSLSession;

// The host check that HostnameVerifierDispatcher hands id 9 to: the app's own check of an HTTPS
// host, the platform's default verifier (RecordMainActivity.HttpTask.verify).
final class RegPharmaMainActivity$4 {
    static boolean verifyHostname(String hostname, SSLSession session) {
        return RecordMainActivity.HttpTask.verify(hostname, session);
    }
}
