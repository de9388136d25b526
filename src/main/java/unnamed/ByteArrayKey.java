package unnamed;

import java.util.Arrays;

/** ByteArrayKey is a key type that wraps a byte array. */
public final class ByteArrayKey {

    public final byte[] data;
    public final int hash;

    /**
     * The hash is computed once at construction, so the array must not be changed afterwards or
     * hash lookups will miss.
     */
    public ByteArrayKey(byte[] data) {
        this.hash = HashHelper.hashBytes(data);
        this.data = data;
    }

    @Override
    public boolean equals(Object other) {
        // Equality compares array contents, not references, so two keys wrapping equal bytes
        // match.
        return other instanceof ByteArrayKey && Arrays.equals(this.data, ((ByteArrayKey) other).data);
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
