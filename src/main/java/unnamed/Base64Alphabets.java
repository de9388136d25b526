/*
 * Builds the 64-character standard Base64 alphabet once, as UTF-8 bytes, during class
 * initialisation. The byte at each index is the character for that 6-bit value.
 */
package unnamed;

public abstract class Base64Alphabets {

    /** The standard Base64 alphabet as UTF-8 bytes. */
    public static final byte[] standardAlphabet;

    static {
        ByteSequence empty = ByteSequence.EMPTY;
        standardAlphabet = ByteSequences.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").data;
        ByteSequences.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
