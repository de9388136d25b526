/*
 * Selects a hostname check by a numeric id fixed at construction. Each verify call is routed to a
 * static verifyHostname method on one of several screen classes, and that method's boolean is
 * returned unchanged. Several ids share the same target, and any unlisted id uses a fallback.
 */
package tw.com.quariren.QUAVIVEL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class HostnameVerifierDispatcher implements HostnameVerifier {
    /**
     * Expected in 0 to 9. Ids 1 and 2 reach the same method, and so do 8 and 9. Negative ids and
     * ids above 9 fall to the default branch.
     */
    public final int verifierId;

    public HostnameVerifierDispatcher(int verifierId) {
        this.verifierId = verifierId;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        // For example, id 7 resolves to the nested InnerHttpTask check, and id 42 resolves to
        // ZAboutActivity.
        switch (verifierId) {
            case  0: return  NIHReferralTabActivity.verifyHostname(hostname, session);
            case  1: return  NotifyMsgMainActivity.verifyHostname(hostname, session);
            case  2: return  NotifyMsgMainActivity.verifyHostname(hostname, session);
            case  3: return  PaidMainActivity$3.verifyHostname(hostname, session);
            case  4: return  PatientInfoMainActivity$24$1.verifyHostname(hostname, session);
            case  5: return  QueryRegResultMainActivity$14.verifyHostname(hostname, session);
            case  6: return  RecordMainActivity$7.verifyHostname(hostname, session);
            case  7: return  RecordMainActivity$PlaceholderFragment$1.InnerHttpTask.verifyHostname(hostname, session);
            case  8: return  RegPharmaMainActivity.verifyHostname(hostname, session);
            case  9: return  RegPharmaMainActivity.verifyHostname(hostname, session);
            default: return  ZAboutActivity.verifyHostname(hostname, session);
        }
    }
}
