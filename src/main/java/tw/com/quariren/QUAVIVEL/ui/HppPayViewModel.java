package tw.com.quariren.QUAVIVEL.ui;

import unnamed.ModelBase;

/**
 * View model for the payment fragment; it holds no state of its own.
 */
public class HppPayViewModel extends ModelBase {
}
