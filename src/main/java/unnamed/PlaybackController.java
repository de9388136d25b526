/*
 * Sets up a playback controller from a builder by copying its context, listener, clock and source
 * factory, and negating the start offset. It also creates a task scheduler, an empty track array
 * and a listener set. The pending seek position and pending index start unset, and state starts at
 * 0.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import java.util.concurrent.CopyOnWriteArraySet;

public final class PlaybackController {
    public final TaskScheduler scheduler;
    public final Context context;
    public PlayerHolder playerHolder;
    public final PlaybackListener listener;
    public final SparseArray tracks;
    public final boolean isLive;
    public final ClockSource clock;
    public final long offsetUs;
    public final SourceFactory sourceFactory;
    public final CopyOnWriteArraySet listeners;
    public long pendingSeekUs;
    public int pendingIndex;
    public int state;
    public boolean released;
    public LoadTask loader;
    public int retryCount;
    public Pair pendingTrack;

    public PlaybackController(PlaybackBuilder builder) {
        context = builder.context;
        playerHolder = new PlayerHolder();

        PlaybackListener playbackListener = builder.listener;
        // getClass() throws NullPointerException when the builder has no listener, so a controller
        // is never built with a null listener.
        playbackListener.getClass();
        listener = playbackListener;

        tracks = new SparseArray();
        ListCursor emptyCursor = SharedList.EMPTY_CURSOR;
        SharedMap emptyMap = SharedMap.EMPTY;

        isLive = builder.isLive;
        clock = builder.clock;

        long pLiveStartTime = builder.offset;

        // The offset is negated unless it is unset.
        if (pLiveStartTime != -9223372036854775807L) {
            // An offset of 5000 is stored as -5000, while the sentinel passes through unchanged so
            // it still reads as unset.
            pLiveStartTime = -pLiveStartTime;
        }
        offsetUs = pLiveStartTime;

        sourceFactory = builder.sourceFactory;
        scheduler = new TaskScheduler(builder.dispatcher, sourceFactory, clock);
        listeners = new CopyOnWriteArraySet();

        SettingsBuilder settingsBuilder = new SettingsBuilder();
        new Settings(settingsBuilder);

        // Uses the same sentinel as the unset offset, with -1 for the index, so both start in the
        // unset state.
        pendingSeekUs = -9223372036854775807L;
        pendingIndex = -1;
        state = 0;
    }

    static  {
        DEFAULT_FACTORY = new PresetFactory(1);
    }

    public static final PresetFactory DEFAULT_FACTORY;

}
