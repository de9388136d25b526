/*
 * Packs four unrelated roles into one class, selected by state. State 2 splits text with a
 * strategy. States 0 and 1 coalesce updates for a bottom sheet or side sheet into one posted
 * animation callback. State 3 gathers arguments for an ApiTaskCall. The untyped fields are cast
 * according to the role, so each method works only in the state it was written for.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class Splitter {
    // The fields are shared by the sheet settling, splitting and call building modes;
    // state tells which mode this instance is in.
    public int state;
    /**
     * Per state, scheduled is the post-pending flag (0, 1) or trimResults (2). callback is the
     * posted runnable, the trimmer or the RemoteCallback (3). target is the sheet behaviour, the
     * split strategy or the ApiFeature array. pendingValue is the latest update or the split
     * limit.
     */
    public boolean scheduled;
    public Object callback;
    public Object target;
    public int pendingValue;

    public static Splitter onChar(char separator) {
        SingleCharMatcher matcher = new SingleCharMatcher(separator);
        return new Splitter(new MatcherStrategy(matcher, 22));
    }

    public static Splitter onString(String separator) {
        // An empty separator is rejected, and a one-character string is routed through onChar, so
        // "," and ',' build the same kind of splitter.
        Checks.checkArgument("The separator may not be the empty string.", !separator.isEmpty());
        if (separator.length() == 1) {
            return onChar(separator.charAt(0));
        }
        return new Splitter(new SeparatorStrategy(separator, 7));
    }

    public List splitToList(final CharSequence sequence) {
        // A null sequence fails with NullPointerException before any splitting, and the returned
        // list holds every piece the strategy yields and cannot be modified.
        sequence.getClass();
        Iterator iterator = ((SplitAlgorithm) target).split(this, sequence);
        ArrayList result = new ArrayList();
        while (iterator.hasNext()) {
            result.add((String) iterator.next());
        }
        return Collections.unmodifiableList(result);
    }

    public Splitter(SplitAlgorithm strategy) {
        this(strategy, false, NoneMatcher.INSTANCE, Integer.MAX_VALUE);
    }

    public Splitter(SplitAlgorithm strategy, boolean trimResults, CharacterMatcher trimmer, int limit) {
        this.state = 2;
        this.target = strategy;
        this.scheduled = trimResults;
        this.callback = trimmer;
        this.pendingValue = limit;
    }

    public Splitter(BottomSheetBehavior bottomSheetBehavior) {
        this.state = 0;
        this.target = bottomSheetBehavior;
        this.callback = new SettlingRunnable(this, 2);
    }

    public Splitter(SideSheetBehavior sideSheetBehavior) {
        this.state = 1;
        this.target = sideSheetBehavior;
        this.callback = new DispatchRunnable(this, 25);
    }

    public Splitter() {
        this.state = 3;
    }

    public void scheduleUpdate(int i) {
        switch (this.state) {
            case 0:
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.target;
                Reference weakReference = bottomSheetBehavior.W2;
                // Without a live view there is nothing to post to, so the update is dropped and
                // pendingValue keeps its old value.
                if (weakReference == null || weakReference.get() == null) {
                    return;
                }
                this.pendingValue = i;
                // While a post is pending, later calls only overwrite pendingValue, so several
                // calls collapse into the single runnable already posted.
                if (this.scheduled) {
                    return;
                }
                View view = (View) bottomSheetBehavior.W2.get();
                SettlingRunnable settlingRunnable = (SettlingRunnable) this.callback;
                view.postOnAnimation(settlingRunnable);
                this.scheduled = true;
                return;
            // Every state other than 0 takes this branch, so it relies on target holding a
            // SideSheetBehavior, as it does in state 1.
            default:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
                Reference weakReference2 = sideSheetBehavior.E;
                if (weakReference2 == null || weakReference2.get() == null) {
                    return;
                }
                this.pendingValue = i;
                if (this.scheduled) {
                    return;
                }
                View view2 = (View) sideSheetBehavior.E.get();
                DispatchRunnable dispatchRunnable = (DispatchRunnable) this.callback;
                view2.postOnAnimation(dispatchRunnable);
                this.scheduled = true;
                return;
        }
    }

    public ApiTaskCall build() {
        // Fails through checkArgument when no callback has been set, and target must hold an
        // ApiFeature array.
        ParcelHelper.checkArgument("execute parameter required", (RemoteCallback) this.callback != null);
        return new ApiTaskCall(this, (ApiFeature[]) this.target, this.scheduled, this.pendingValue);
    }
}
