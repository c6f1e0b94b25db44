/*
 * Pairs a msgpack extension type byte with its payload bytes. It writes them to a MessagePacker as
 * an extension header carrying the payload length, followed by the raw payload.
 */
package serialization;

import java.io.IOException;

import org.msgpack.core.MessagePacker;

/**
 * A msgpack extension value: type byte plus payload.
 */
public final class ExtensionPayload {

    private final byte type;
    private final byte[] payload;

    private ExtensionPayload(byte type, byte[] payload) {
        this.type = type;
        this.payload = payload;
    }

    public static ExtensionPayload of(byte type, byte[] payload) {
        return new ExtensionPayload(type, payload);
    }

    public void writeTo(MessagePacker packer) throws IOException {
        packer.packExtensionTypeHeader(type, payload.length);
        packer.writePayload(payload);
    }
}
