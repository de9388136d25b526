/*
 * Pairs a CodecSource with an int index. Both are fixed at construction.
 */
package unnamed;

public final class SourceRef {
    public final CodecSource codec;
    public final int index;

    public SourceRef(final CodecSource codec, final int index) {
        this.codec = codec;
        this.index = index;
    }
}
