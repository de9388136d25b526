/*
 * Wraps a platform DisplayCutout and delegates equals, hashCode and toString to it. equals accepts
 * only this exact class, and equals and hashCode need a non-null cutout.
 */
package unnamed;

import android.view.DisplayCutout;

public final class DisplayCutoutCompat {
    public final DisplayCutout cutout;

    public DisplayCutoutCompat(DisplayCutout displayCutout) {
        this.cutout = displayCutout;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || DisplayCutoutCompat.class != obj.getClass()) {
            return false;
        }
        return this.cutout.equals(((DisplayCutoutCompat) obj).cutout);
    }

    public final int hashCode() {
        return this.cutout.hashCode();
    }

    public final String toString() {
        return "DisplayCutoutCompat{" + this.cutout + "}";
    }
}
