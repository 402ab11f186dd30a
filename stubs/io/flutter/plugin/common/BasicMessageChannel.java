// Stand-in for the Flutter engine's BasicMessageChannel: a named channel over the BinaryMessenger.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;

    public BasicMessageChannel(BinaryMessenger messenger, String name, StandardMessageCodec codec) {
        this.messenger = messenger;
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public void setMessageHandler(@Nullable final MessageHandler<T> handler) {
        // Replies are queued on the channel like sends, unlike Flutter, which returns them to the
        // sender's callback.
        messenger.setMessageHandler(name, handler == null ? null
                : message -> handler.onMessage((T) message, reply -> messenger.send(name, reply)));
    }

    public void send(@Nullable T message) {
        messenger.send(name, message);
    }

    public interface MessageHandler<T> {
        void onMessage(@Nullable T message, @NonNull Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(@Nullable T reply);
    }
}
