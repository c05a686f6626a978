/*
 * Converts ints, shorts and floats to and from little-endian byte arrays using ByteBuffer. The
 * array variants pack values back to back, two bytes per short and four per float.
 */
package com.brirolin.utility;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 數值與 byte 陣列互轉 (little-endian)
 */
public class BitConverter {

    private static ByteBuffer wrap(byte[] data) {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * For example, 1 becomes {1, 0, 0, 0}.
     */
    public static byte[] getBytes(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    public static byte[] getBytes(short[] values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short value : values) buffer.putShort(value);
        return buffer.array();
    }

    public static byte[] getBytes(float[] values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (float value : values) buffer.putFloat(value);
        return buffer.array();
    }

    /**
     * Reads only the first two bytes; fewer than two throws BufferUnderflowException.
     */
    public static short toShort(byte[] data) {
        return wrap(data).getShort();
    }

    public static short[] toShorts(byte[] data) {
        // An odd trailing byte is ignored, so five bytes give two shorts.
        short[] values = new short[data.length / 2];
        wrap(data).asShortBuffer().get(values);
        return values;
    }

    /**
     * Reads the first four bytes, so toInt(getBytes(v)) returns v.
     */
    public static int toInt(byte[] data) {
        return wrap(data).getInt();
    }
}
