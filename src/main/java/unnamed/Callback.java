/*
 * Declares a one-method callback through which an OptionsMenuBuilder is handed to the implementer.
 */
package unnamed;

public interface Callback {
    void dispatch(OptionsMenuBuilder menu);
}
