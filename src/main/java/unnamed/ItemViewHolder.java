/*
 * Abstract base that passes the item view to its superclass.
 */
package unnamed;

import android.view.View;

public abstract class ItemViewHolder extends androidx.recyclerview.widget.g {
    public ItemViewHolder(View view) {
        super(view);
    }
}
