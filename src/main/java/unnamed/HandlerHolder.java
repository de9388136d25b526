/*
 * Pairs a mutable Handler with a HandlerTarget in two public fields.
 */
package unnamed;

import android.os.Handler;

public final class HandlerHolder {

    public Handler handler;
    public HandlerTarget holder;

}
