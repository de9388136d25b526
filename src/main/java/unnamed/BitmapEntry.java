/*
 * Pooled bitmap holder: clearForReuse blanks its own and inherited state, and recycle hands the
 * entry back to its owning pool instead of discarding it.
 */
package unnamed;

import android.graphics.Bitmap;

public final class BitmapEntry extends ReusableBuffer {

    public final BitmapPool pool;
    public Bitmap bitmap;

    public BitmapEntry(BitmapPool pool) {
        this.pool = pool;
    }

    @Override
    public final void clearForReuse() {
        bitmap = null;
        flags = 0;
        timestamp = 0;
        skipped = false;
    }

    @Override
    public final void recycle() {
        pool.releaseBuffer(this);
    }
}
