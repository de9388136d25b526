package unnamed;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

// accepts every host name (the caller passes the number its lambda had, which changes nothing)
public class TrustAllHostnameVerifier implements HostnameVerifier {

    public TrustAllHostnameVerifier(int id) {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
