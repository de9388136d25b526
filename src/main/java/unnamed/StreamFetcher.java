/*
 * One-method interface that produces a Response2 and may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface StreamFetcher {
    Response2 fetch() throws IOException;
}
