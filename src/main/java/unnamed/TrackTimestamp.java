/*
 * Groups an AudioTrack with one reusable AudioTimestamp and mutable public position fields that
 * other code reads and updates; the constructor only allocates the timestamp.
 */
package unnamed;

import android.media.AudioTimestamp;
import android.media.AudioTrack;

public final class TrackTimestamp {
    public final AudioTrack track;
    public final AudioTimestamp timestamp;

    public long nanoTime;
    public long framePosition;
    public long lastNanoTime;
    public boolean hasTimestamp;
    public long offset;

    public TrackTimestamp(AudioTrack audioTrack) {
        track = audioTrack;
        timestamp = new AudioTimestamp();
    }
}
