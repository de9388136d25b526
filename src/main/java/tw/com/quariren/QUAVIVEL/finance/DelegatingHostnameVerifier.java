/*
 * Implements HostnameVerifier by passing each hostname and TLS session to
 * FinanceMainActivity.verifyHostname, which decides for any connection using this verifier.
 */
package tw.com.quariren.QUAVIVEL.finance;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class DelegatingHostnameVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(final String hostname, final SSLSession sslSession) {
        // The result of FinanceMainActivity.verifyHostname is returned unchanged.
        return FinanceMainActivity.verifyHostname(hostname, sslSession);
    }
}
