/*
 * Provides four shared EncoderFilter constants: one with MatrixEncoderModule.kindFour and one with
 * no encoder, each in a normal and an inverted form.
 */
package unnamed;

public abstract class SharedFilters {

    public static final EncoderFilter DEFAULT_FILTER;
    public static final EncoderFilter DEFAULT_INVERTED;

    public static final EncoderFilter NONE = new EncoderFilter((MatrixEncoderModule) null, false);
    public static final EncoderFilter NONE_INVERTED = new EncoderFilter((MatrixEncoderModule) null, true);

    static {
        MatrixEncoderModule encoder = MatrixEncoderModule.kindFour;
        DEFAULT_FILTER = new EncoderFilter(encoder, false);
        DEFAULT_INVERTED = new EncoderFilter(encoder, true);
    }
}
