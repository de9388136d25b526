package unnamed;

import java.io.Closeable;

/**
 * A readable byte stream with its own timeout.
 */
public interface ByteSource extends Closeable {
    /** Reads from this source into {@code sink}. */

    long read(DataBuffer sink, long count);

    /** Returns the timeout for this source. */
    SourceTimeout timeout();
}
