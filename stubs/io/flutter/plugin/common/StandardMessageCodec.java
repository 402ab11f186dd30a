// Stand-in for the Flutter engine's codec: messages pass as the objects they are.
package io.flutter.plugin.common;

/**
 * Encodes nothing, unlike Flutter's codec.
 */
public final class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    private StandardMessageCodec() {
    }
}
