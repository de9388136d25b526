/*
 * Keeps only the content length; the short constructor supplies the spec's URI, an empty header
 * map and zeros for the remaining values.
 */
package unnamed;

import android.net.Uri;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class RequestKey {
    public static final AtomicLong idCounter = new AtomicLong();
    public final long contentLength;

    public RequestKey(RequestSpec requestHeaders, long contentLength) {

        this(requestHeaders, requestHeaders.uri, Collections.emptyMap(), 0L, contentLength, 0L);

    }

    public RequestKey(RequestSpec requestHeaders, Uri uri,
                      Map responseHeaders, long uidHash, long length, long key) {
        this.contentLength = length;
    }
}
