/*
 * Creates one shared default instance at class load, hands it together with the class to zbuf.zbD,
 * and answers numbered requests in zbb.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvn;

public final class ProtoMessage extends zbuf implements zbvn {
    private static final ProtoMessage DEFAULT_INSTANCE;
    // Fields accessed reflectively by the message schema.
    private int zbd;
    private boolean zbe;

    static {
        ProtoMessage protoMessage = new ProtoMessage();
        DEFAULT_INSTANCE = protoMessage;
        zbuf.zbD(ProtoMessage.class, protoMessage);
    }

    @Override
    public final Object zbb(int obj, Object argument, Object extra) {
        // Request 1 returns byte 1. Request 3 returns zbuf.zbA output for the default instance, 4
        // a new empty message, 5 a MessageBuilder on the default, and 6 the default itself.
        // Request 2 and any other number return null.
        switch (obj - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                Object[] objArr = {"", ""};
                return zbuf.zbA(DEFAULT_INSTANCE, "", objArr);
            case 3:
                return new ProtoMessage();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
