/*
 * Message class with four fields whose one dispatch method, zbb, answers numbered requests such as
 * making a new instance, making a builder or returning the shared default.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbee;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbeh;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbek;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbuf;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbvn;

public final class ProtoMessage2 extends zbuf implements zbvn {
    private static final ProtoMessage2 DEFAULT_INSTANCE;
    private zbee headerInfo;
    private int flags;
    private zbek entries;
    private zbeh metadata;

    static {
        // The shared default is created once when the class loads and is passed to zbuf.zbD
        // together with this class.
        ProtoMessage2 protoMessage2 = new ProtoMessage2();
        DEFAULT_INSTANCE = protoMessage2;
        zbuf.zbD(ProtoMessage2.class, protoMessage2);
    }

    @Override
    public final Object zbb(int i, Object obj, Object obj2) {
        // The switch is on i - 1, so i = 1 returns the byte 1, i = 5 returns a builder over the
        // default, i = 6 returns the default itself, and i = 2 or any unlisted number returns
        // null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                Object[] objArr = {"", "", "", ""};
                return zbuf.zbA(DEFAULT_INSTANCE, "", objArr);
            case 3:
                return new ProtoMessage2();
            case 4:
                return new ProtoMessage2Builder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }

    }
}
