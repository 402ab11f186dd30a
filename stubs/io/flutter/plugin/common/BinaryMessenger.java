// Stand-in for the Flutter engine's BinaryMessenger: where the Dart side meets the platform side.
// The platform side sets handlers and sends; the Dart side (example, tests) posts and takes.
package io.flutter.plugin.common;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * A class carrying plain objects, unlike Flutter's interface over ByteBuffers; post, take and
 * hasHandler exist only here, and sent messages wait in per-channel queues until taken.
 */
public class BinaryMessenger {
    private final Map<String, Consumer<Object>> handlers = new ConcurrentHashMap<>();
    private final Map<String, BlockingQueue<Object>> sent = new ConcurrentHashMap<>();

    void setMessageHandler(String channel, Consumer<Object> handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void send(String channel, Object message) {
        queue(channel).add(message);
    }

    private BlockingQueue<Object> queue(String channel) {
        return sent.computeIfAbsent(channel, c -> new LinkedBlockingQueue<>());
    }

    /** Dart side: whether the platform side listens on the channel. */
    public boolean hasHandler(String channel) {
        return handlers.containsKey(channel);
    }

    /** Dart side: posts a message to the channel's handler. */
    public void post(String channel, Object message) {
        Consumer<Object> handler = handlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("no handler on " + channel);
        }
        handler.accept(message);
    }

    /** Dart side: the next message sent on the channel, or null when none comes in time. */
    public Object take(String channel, long timeoutMillis) throws InterruptedException {
        return queue(channel).poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }
}
