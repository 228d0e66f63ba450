/*
 * A fixed circular byte array: writePos is the next slot to overwrite, and size counts valid bytes
 * up to capacity. toBytes copies them out oldest first.
 */
package com.lannevan.core.local.listing.fetch;

import com.google.common.base.Preconditions;

// Keeps only the last capacity bytes written to it.
class RingBuffer {
    private final int capacity;
    private final byte[] buffer;
    private int writePos;
    private int size;

    RingBuffer(final int capacity) {
        this.buffer = new byte[capacity];
        this.capacity = capacity;
        this.writePos = 0;
    }

    void write(final byte b) {
        this.write(new byte[]{b}, 0, 1);
    }

    void write(final byte[] buffer) {
        this.write(buffer, 0, buffer.length);
    }

    void write(final byte[] buffer, final int offset, final int length) {
        Preconditions.checkArgument(offset >= 0, "");
        Preconditions.checkArgument(length >= 0, "");
        int actualOffset = offset;
        int actualLength = length;
        // Only the last capacity bytes of a long input are copied. With capacity 4 and length 10,
        // the offset moves by 6 and 4 bytes are written.
        if (length > this.capacity) {
            actualOffset += length - this.capacity;
            actualLength -= length - this.capacity;
        }
        for (int i = 0; i < actualLength; ++i) {
            this.buffer[this.writePos] = buffer[actualOffset + i];
            this.writePos = (this.writePos + 1) % this.capacity;
        }
        this.advance(actualLength);
    }

    private void advance(final int cnt) {
        if (this.size < this.capacity) {
            this.size += cnt;
            this.size = Math.min(this.size, this.capacity);
        }
    }

    byte[] toBytes() {
        final byte[] result = new byte[this.size];
        // Adding capacity keeps readPos non-negative. With capacity 4, writePos 1 and size 3,
        // reading starts at slot 2 and takes slots 2, 3, 0.
        int readPos = this.writePos - this.size + this.capacity;
        for (int i = 0; i < this.size; ++i) {
            result[i] = this.buffer[readPos++ % this.capacity];
        }
        return result;
    }
}
