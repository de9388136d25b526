/*
 * Declares a chain link: one method takes another Linkable, the other returns one.
 */
package unnamed;

public interface Linkable {
    void attach(Linkable next);

    Linkable successor();
}
