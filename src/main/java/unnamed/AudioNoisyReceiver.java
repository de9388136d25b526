/*
 * Listens for the system broadcast that audio output is about to become noisy, such as headphones
 * being unplugged, and reacts only to that action. The work is not done on the receiving thread: a
 * task is posted to the executor.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AudioNoisyReceiver extends BroadcastReceiver
{
    public final AudioCallback callback;
    public final AudioOwner owner;
    public final TaskExecutor executor;

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Other actions are ignored, so one receiver can be registered with a wider filter without
        // firing on them.
        if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
            // The task gets this receiver, which gives it the owner and callback fields.
            this.executor.post(new ReceiverTask(this, 3));
        }
    }

    public AudioNoisyReceiver(final AudioOwner owner, final TaskExecutor executor, final AudioCallback callback) {
        super();
        this.owner = owner;
        this.executor = executor;
        this.callback = callback;
    }
}
