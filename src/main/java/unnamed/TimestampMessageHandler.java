/*
 * Handler callback that keeps the shortest duration reported in TimedEvent messages for each time
 * anchor, in a TreeMap sorted by anchor. Messages reach it through the handler built over this
 * instance.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.TreeMap;

public final class TimestampMessageHandler implements Handler.Callback {
    public final MetadataBuffer buffer;
    public final TreeMap<Long, Long> timestamps;
    public final PlayerConfig config;
    public final Handler handler;
    public final BinderHolder timeSource;
    public boolean released;
    public boolean prepared;
    public boolean started;
    public StreamManifest timer;

    public TimestampMessageHandler(StreamManifest manifest, BinderHolder timeSourcer, PlayerConfig conigtion) {
        timer = manifest;
        timeSource = timeSourcer;
        config = conigtion;
        timestamps = new TreeMap();
        handler = HandlerUtil.createHandler(this);
        buffer = new MetadataBuffer(1);
    }

    @Override
    public final boolean handleMessage(final Message msg) {
        if (released) {
            // After release every message is reported as handled but ignored, so the Handler's own
            // handleMessage is not called.
            return true;
        }
        switch (msg.what) {
            case 1:
                TimedEvent event = (TimedEvent) msg.obj;
                long duration = event.duration;
                long nextTimeAnchor = event.timeAnchor;
                TreeMap<Long, Long> treeMap = timestamps;
                Long outputTimestamp = treeMap.get(nextTimeAnchor);
                // Keeps the smallest duration seen for each time anchor.
                if (outputTimestamp == null) {
                    // For anchor 100, durations 50, then 30, then 40 leave 30 stored.
                    treeMap.put(nextTimeAnchor, duration);
                } else if (outputTimestamp > duration) {
                    treeMap.put(nextTimeAnchor, duration);
                }
                return true;
            default:
                // Other message codes return false so the Handler's own handleMessage still runs.
                return false;
        }
    }

}
