/*
 * Keyed widget state held in a Bundle, with nested states stored as Parcelables, so the whole tree
 * can travel in a Parcel or be turned into msgpack bytes. toBytes writes each key as a string
 * followed by its value, with no map header, and fromBytes reads such pairs until input runs out.
 * A nested state becomes an extension whose payload is that state's own byte form, so both
 * directions recurse. Integers come back as longs, float32 and float64 keep their width, and nil
 * comes back as a null String.
 */
package com.raltalor.purple.storytellingengine.android;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.msgpack.core.ExtensionTypeHeader;
import org.msgpack.core.MessageFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import serialization.ExtensionPayload;

import util.BundleUtils;

/**
 * State container for all the states required by widgets on a stage.
 */
public class StorytellingState implements Parcelable {

    private static final Logger logger = LoggerFactory.getLogger(StorytellingState.class);

    /**
     * Parcelable creator that rebuilds a state through the Parcel constructor.
     */
    public static final Creator<StorytellingState> CREATOR =
            new Creator<StorytellingState>() {
        @Override
        public StorytellingState createFromParcel(Parcel parcel) {
            return new StorytellingState(parcel);
        }

        @Override
        public StorytellingState[] newArray(int i) {
            return new StorytellingState[i];
        }
    };

    private final Bundle bundle;

    public StorytellingState() {
        bundle = new Bundle();
    }

    /**
     * Reads the bundle with this class's loader so nested StorytellingState parcelables can be
     * rebuilt.
     */
    protected StorytellingState(Parcel in) {
        bundle = in.readBundle(getClass().getClassLoader());
    }

    /**
     * Create a new {@link StorytellingState} from msgpack.
     *
     * @param bytes The msgpack data
     * @return the new StorytellingState
     */
    public static StorytellingState fromBytes(byte[] bytes) throws IOException {
        StorytellingState state = new StorytellingState();
        // use try-with-resources to close unpacker
        try (org.msgpack.core.MessageUnpacker unpacker = org.msgpack.core.MessagePack.newDefaultUnpacker(bytes)) {
            while (unpacker.hasNext()) {
                // Each pair must begin with a string key; a key of any other type makes
                // unpackString throw.
                String key = unpacker.unpackString();
                // Peeks at the value's format without consuming it, to choose the matching unpack
                // call.
                MessageFormat msgType = unpacker.getNextFormat();
                Bundle bundle = state.bundle;
                switch (msgType.getValueType()) {
                    case STRING:
                        String stringValue = unpacker.unpackString();
                        bundle.putString(key, stringValue);
                        break;
                    case BOOLEAN:
                        boolean boolValue = unpacker.unpackBoolean();
                        bundle.putBoolean(key, boolValue);
                        break;
                    case INTEGER:
                        // Every integer width is widened to a long, matching write, which packs
                        // only longs; for example, a stored 7 is read back with getLong.
                        long longValue = unpacker.unpackLong();
                        bundle.putLong(key, longValue);
                        break;
                    case FLOAT:
                        // The float width is kept, mirroring packFloat and packDouble in write.
                        if (msgType == MessageFormat.FLOAT32) {
                            float floatValue = unpacker.unpackFloat();
                            bundle.putFloat(key, floatValue);
                        } else if (msgType == MessageFormat.FLOAT64) {
                            double doubleValue = unpacker.unpackDouble();
                            bundle.putDouble(key, doubleValue);
                        }
                        break;
                    case EXTENSION:
                        ExtensionTypeHeader header = unpacker.unpackExtensionTypeHeader();
                        byte type = header.getType();
                        if (ExtendedTypes.STORYTELLINGSTATE_TYPE == type) {
                            int extensionSize = header.getLength();
                            // Reads exactly the payload length and decodes it recursively as a
                            // complete nested state.
                            byte[] inBytes = unpacker.readPayload(extensionSize);
                            StorytellingState store = StorytellingState.fromBytes(inBytes);
                            bundle.putParcelable(key, store);
                        } else {
                            logger.warn("Unknown extension type: {}", Integer.toHexString(type));
                        }
                        break;
                    case NIL:
                        unpacker.unpackNil();
                        // Nil becomes a null String entry, so contains(key) is still true for it.
                        bundle.putString(key, null);
                        break;
                    default:
                        // Arrays, maps and binary values are rejected.
                        throw new UnsupportedOperationException(
                                "We cannot read this type: " + msgType);
                }
            }
        }
        return state;
    }

    public boolean contains(String key) {
        return bundle.containsKey(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return bundle.getBoolean(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return bundle.getFloat(key, defaultValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getLong(String key, long defaultValue) {
        return bundle.getLong(key, defaultValue);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        StorytellingState that = (StorytellingState) o;
        if (bundle != null) {
            return BundleUtils.equalBundles(bundle, that.bundle);
        }
        return that.bundle == null;
    }

    /**
     * Returns the nested state stored by putState, or null when the key is absent.
     */
    public StorytellingState getState(String id) {
        return bundle.getParcelable(id);
    }

    public String getString(String key, String defaultValue) {
        return bundle.getString(key, defaultValue);
    }

    public boolean isEmpty() {
        return bundle.isEmpty();
    }

    @Override
    public int hashCode() {
        return bundle != null ? bundle.hashCode() : 0;
    }

    public void putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
    }

    public void putFloat(String key, float value) {
        bundle.putFloat(key, value);
    }

    public void putLong(String key, long value) {
        bundle.putLong(key, value);
    }

    public void putState(String id, StorytellingState state) {
        bundle.putParcelable(id, state);
    }

    public void putString(String key, String value) {
        bundle.putString(key, value);
    }

    /**
     * Closing the packer flushes its buffer into the stream, so the bytes are taken only after the
     * try block ends.
     */
    public byte[] toBytes() throws IOException {
        // Use try-with-resources to close packer
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (org.msgpack.core.MessagePacker packer = org.msgpack.core.MessagePack.newDefaultPacker(out)) {
            write(packer);
        }
        return out.toByteArray();
    }

    protected void write(org.msgpack.core.MessagePacker packer) throws IOException {
        // Example: a state holding "x" = 1L is written as the string "x" followed by the integer
        // 1, which fromBytes reads back as putLong("x", 1).
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            packer.packString(key);
            boolean isLong = value instanceof Long;
            boolean isFloat = value instanceof Float;
            boolean isDouble = value instanceof Double;
            boolean isString = value instanceof String;
            boolean isBoolean = value instanceof Boolean;
            // Only the types that the put methods store are handled; any other value, such as an
            // Integer placed directly in the bundle, throws below.
            if (isLong) {
                packer.packLong((Long) value);
            } else if (isFloat) {
                packer.packFloat((Float) value);
            } else if (isDouble) {
                packer.packDouble((Double) value);
            } else if (isString) {
                packer.packString((String) value);
            } else if (isBoolean) {
                packer.packBoolean((Boolean) value);
            } else if (value instanceof StorytellingState) {
                // The nested state is encoded recursively and wrapped as an extension of the type
                // that fromBytes checks for.
                byte[] payload = ((StorytellingState) value).toBytes();
                ExtensionPayload ext = ExtensionPayload.of(ExtendedTypes.STORYTELLINGSTATE_TYPE, payload);
                ext.writeTo(packer);
            } else if (value == null) {
                packer.packNil();
            } else {
                throw new UnsupportedOperationException(
                        "Cannot write unknown value type: " + value);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeBundle(bundle);
    }

    private static class ExtendedTypes {

        /**
         * Extension type code shared by write and fromBytes to mark a nested state.
         */
        private static final byte STORYTELLINGSTATE_TYPE = (byte) 'B';
    }
}
