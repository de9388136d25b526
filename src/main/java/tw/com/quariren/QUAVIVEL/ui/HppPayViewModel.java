/*
 * Empty ViewModel with no state, obtained by HppPayFragment from its own store.
 */
package tw.com.quariren.QUAVIVEL.ui;

import androidx.lifecycle.ViewModel;

public class HppPayViewModel extends ViewModel {
}
