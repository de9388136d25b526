/*
 * An abstract horizontal scroll view that also listens for adapter item selection. It leaves both
 * selection callbacks for concrete subclasses to implement.
 */
package unnamed;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;

public abstract class AbstractSelectableScrollView extends HorizontalScrollView implements AdapterView.OnItemSelectedListener {
   protected AbstractSelectableScrollView(Context context) {
      super(context);
   }
}
