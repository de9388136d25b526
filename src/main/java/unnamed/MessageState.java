/*
 * Wraps message data built either from a Bundle or from a builder.
 */
package unnamed;

import android.os.Bundle;

import java.util.Objects;

public final class MessageState {
    public final MessageData data;

    public MessageState(Bundle input) {
        // A null bundle fails here with NullPointerException.
        Objects.requireNonNull(input);
        // Setting this class's loader lets classes stored in the bundle be resolved when it is
        // read.
        input.setClassLoader(MessageState.class.getClassLoader());
        this.data = new MessageData(input);
    }

    public MessageState(MessageBuilder input) {
        // The builder constructor also passes the id from its source info.
        this.data = new MessageData(input, input.source.info.id);
    }
}
