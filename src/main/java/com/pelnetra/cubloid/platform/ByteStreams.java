/*
 * Steps through a byte array one element at a time; position starts at -1, so the first nextByte
 * reads index 0 and calling currentByte before any nextByte throws ArrayIndexOutOfBoundsException.
 */
package com.pelnetra.cubloid.platform;

public class ByteStreams {
    public static final class ByteCursor {
        private final byte[] data;
        private int position = -1;

        public ByteCursor(byte[] data) {
            this.data = data;
        }

        public byte nextByte() {
            return data[++position];
        }

        public int nextUnsigned() {
            // Masking gives a value from 0 to 255, so byte -1 becomes 255.
            return nextByte() & 0xFF;
        }

        public byte currentByte() {
            return data[position];
        }

        public int currentUnsigned() {
            return currentByte() & 0xFF;
        }
    }
}
