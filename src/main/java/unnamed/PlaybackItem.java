/*
 * Describes a playable item that has an enabled flag, a name, a source URI and a count.
 */
package unnamed;

public interface PlaybackItem extends Playable {
    boolean isEnabled();

    String getName();

    MediaUri getSource();

    int getCount();
}
