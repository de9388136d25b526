/*
 * Hands every host name check to whatever HttpsURLConnection reports as its default verifier at
 * the moment of the call, so a later change of that default is followed; the constructor keeps
 * nothing.
 */
package unnamed;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

// checks the host name with the platform's default verifier (the caller passes the number its lambda had, which changes nothing)
public class TrustAllHostnameVerifier implements HostnameVerifier {

    public TrustAllHostnameVerifier(int id) {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
