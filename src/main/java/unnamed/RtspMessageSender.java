/*
 * Owns a dedicated HandlerThread for sending RTSP messages to an output stream. The thread starts
 * in the constructor and the handler uses its looper. Closing posts a task to that thread and then
 * waits for the thread to end.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.Closeable;
import java.io.OutputStream;

public final class RtspMessageSender implements Closeable {
    public final HandlerThread thread;
    public final OutputStream output;
    public final Handler handler;

    @Override
    public final void close() {
        // The task is queued behind messages already posted, so they are handled before it.
        this.handler.post(new ThreadTask(this.thread, 0));
        try {
            // Blocks until the sender thread ends.
            this.thread.join();
        }
        catch (final InterruptedException ex) {
            // If the caller is interrupted, the sender thread is interrupted instead of being
            // waited for any longer.
            this.thread.interrupt();
        }
    }

    public RtspMessageSender(final RtspClient client, final OutputStream output) {
        this.output = output;
        (this.thread = new HandlerThread("ExoPlayer:RtspMessageChannel:Sender")).start();
        this.handler = new Handler(this.thread.getLooper());
    }
}
