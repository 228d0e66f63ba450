/*
 * Carries one piece of read content together with its place in a stream: position, total size,
 * sequence index, first and last flags and an EntryHeader. The content is either a byte range
 * (ByteChunk) or a char range (CharChunk), and the range getters delegate to it. Chunks are made
 * through Builder, whose build copies the metadata, checks that exactly one backing array is set,
 * and wraps it. toBuilder seeds a builder from an existing chunk so a few fields can be changed
 * and a new chunk built, while the backing array is still shared.
 */
package com.lannevan.core.api.parsing.chunk;

import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.util.BinaryPayload;

import java.nio.charset.Charset;

public class ReadChunk {

    /**
     * Milliseconds taken when the Builder was created, not when build ran; toBuilder carries the
     * value over unchanged.
     */
    private long timestamp;

    /**
     * Set by Builder.build to either a ByteChunk or a CharChunk.
     */
    private ChunkSource content;
    private EntryHeader entry;
    private long position;
    private long totalSize;
    private long index;

    private boolean firstChunk;
    private boolean lastChunk;

    /**
     * Process-wide flag, shared by all chunks and builders, that the CharChunk constructor and the
     * Builder read while creating or copying content.
     */
    public static boolean debug;

    /**
     * Message for the exception getBytes throws on char content; set once when the class loads.
     */
    private static final String errorMessage;

    static {
        // Decodes the message with a repeating five-key XOR.
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        errorMessage = new String(chars).intern();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The builder shares the chunk's backing array rather than copying it, and keeps the chunk's
     * timestamp.
     */
    public static Builder toBuilder(ReadChunk chunk) {
        return new Builder(chunk);
    }

    public boolean isFirstChunk() {
        return firstChunk;
    }

    public boolean isLastChunk() {
        return lastChunk;
    }

    public EntryHeader getEntry() {
        return entry;
    }

    public long getPosition() {
        return position;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * @return the sequence number of this chunk in the stream it was read from
     */
    public long getIndex() {
        return index;
    }

    public int getLength() {
        return content.getLength();
    }

    public int getOffset() {
        return content.getOffset();
    }

    /**
     * Meaning depends on the content: a byte chunk returns its length, while a char chunk returns
     * twice its char length.
     */
    public int getByteCount() {
        return content.getByteCount();
    }

    /**
     * For a char chunk this is the charset-encoded size, so "abc" in UTF-8 gives 3; for a byte
     * chunk it is the length.
     */
    public int getCharCount() {
        return content.getCharCount();
    }

    public boolean isByteBased() {
        return content instanceof ByteChunk;
    }

    /**
     * Charset.forName throws for an unknown name, so on byte content a bad name set in the builder
     * first fails here or in getText.
     */
    public Charset getCharset() {
        return Charset.forName(content.getCharsetName());
    }

    /**
     * Returns a fresh copy of just the range, so the caller may modify it without affecting this
     * chunk; char-based chunks throw IllegalArgumentException.
     */
    public byte[] getBytes() {
        try {
            if (!isByteBased()) {
                throw new IllegalArgumentException(errorMessage);
            }
            ByteChunk chunk = (ByteChunk) content;
            return chunk.copyBytes();
        } catch (IllegalArgumentException ex) {
            throw ex;
        }
    }

    public String getText() {
        return content.toText();
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Mutable, fluent builder; each setter returns this so calls chain. Exactly one of bytes or
     * chars must be non-null when build runs.
     */
    public static class Builder {

        /**
         * Error and default texts set once when the class loads: entries 0 and 4 seed charset, 1
         * is prefixed to the content class name, 2 and 3 are the byte and char range errors, and 5
         * is the validate error.
         */
        private static final String[] messages;

        static {
            String[] encoded = {"", "", "", "", "", ""};
            String[] decoded = new String[encoded.length];
            for (int slot = 0; slot < encoded.length; slot++) {
                // Each message is decoded with a repeating five-key XOR.
                char[] chars = encoded[slot].toCharArray();
                int index = 0;
                while (index < chars.length) {
                    int key;
                    switch (index % 5) {
                        case 0:
                            key = 28;
                            break;
                        case 1:
                            key = 77;
                            break;
                        case 2:
                            key = 60;
                            break;
                        case 3:
                            key = 111;
                            break;
                        default:
                            key = 95;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ key);
                    index++;
                }
                decoded[slot] = new String(chars).intern();
            }
            messages = decoded;
        }

        private final long timestamp;
        private byte[] bytes;
        private char[] chars;
        private String charset;
        private long position;
        private EntryHeader entry;
        private long totalSize;
        private long index;
        private int offset;
        private int length;
        private boolean firstChunk;
        private boolean lastChunk;

        /**
         * Set by setLength and setOffset and never cleared, not even by reset. While set, setBytes
         * and setChars keep the explicit value instead of defaulting, so explicit values win
         * whether they are set before or after the array.
         */
        private boolean lengthSet;
        private boolean offsetSet;

        /**
         * Starts with the table's default charset and the current time as the chunk timestamp.
         */
        private Builder() {
            charset = messages[4];
            timestamp = System.currentTimeMillis();
        }

        /**
         * Copies every field and takes the content's array by reference; the chunk's own charset
         * name replaces the default assigned first.
         */
        private Builder(ReadChunk chunk) {
            boolean state = debug;
            charset = messages[0];
            position = chunk.position;
            index = chunk.index;
            entry = chunk.entry;
            lastChunk = chunk.lastChunk;
            firstChunk = chunk.firstChunk;
            totalSize = chunk.totalSize;
            length = chunk.content.getLength();
            offset = chunk.content.getOffset();
            charset = chunk.content.getCharsetName();
            timestamp = chunk.getTimestamp();
            try {
                if (chunk.content instanceof ByteChunk) {
                    bytes = ((ByteChunk) chunk.content).getData();
                    if (!state) {
                        return;
                    }
                }
                try {
                    if (chunk.content instanceof CharChunk) {
                        chars = ((CharChunk) chunk.content).getChars();
                        if (!state) {
                            return;
                        }
                    }
                    throw new IllegalArgumentException(messages[1] + chunk.content.getClass());
                } catch (IllegalArgumentException ex) {
                    throw ex;
                }
            } catch (IllegalArgumentException ex) {
                throw ex;
            }
        }

        public Builder withPosition(long position) {
            this.position = position;
            return this;
        }

        public Builder setIndex(long index) {
            this.index = index;
            return this;
        }

        public Builder withEntry(EntryHeader entry) {
            this.entry = entry;
            return this;
        }

        public Builder markLastChunk() {
            this.lastChunk = true;
            return this;
        }

        public Builder markFirstChunk() {
            this.firstChunk = true;
            return this;
        }

        public Builder setLastChunk(boolean last) {
            this.lastChunk = last;
            return this;
        }

        public Builder setFirstChunk(boolean first) {
            this.firstChunk = first;
            return this;
        }

        /**
         * Clears the range to an empty char array, so build right after reset gives a zero-length
         * char chunk whose encoded size is 0.
         */
        public Builder reset() {
            bytes = null;
            chars = new char[0];
            offset = 0;
            length = 0;
            return this;
        }

        /**
         * When no length was set explicitly, the length defaults to bytes.length; if bytes is
         * null, it falls back to chars.length, which requires chars to be non-null.
         */
        public Builder setBytes(byte[] bytes, String str) {
            try {
                if (!offsetSet) {
                    offset = 0;
                }
            } catch (IllegalArgumentException ex) {
                throw ex;
            }
            try {
                if (!lengthSet) {
                    length = bytes != null ? bytes.length : chars.length;
                }
            } catch (IllegalArgumentException ex) {
                throw ex;
            }
            this.bytes = bytes;
            charset = str;
            return this;
        }

        /**
         * Keeps the caller's array by reference; offset defaults to 0 and length to data.length
         * unless set explicitly.
         */
        public Builder setChars(char[] data, String str) {
            boolean state = debug;
            try {
                if (!offsetSet) {
                    offset = 0;
                }
            } catch (IllegalArgumentException ex) {
                throw ex;
            }
            try {
                if (!lengthSet) {
                    length = data.length;
                }
            } catch (IllegalArgumentException ex) {
                throw ex;
            }
            try {
                chars = data;
                charset = str;
                if (BinaryPayload.counter == 0) {
                    return this;
                }
                debug = !state;
                return this;
            } catch (IllegalArgumentException ex) {
                try {
                    throw ex;
                } catch (IllegalArgumentException inner) {
                    throw inner;
                }
            }
        }

        public Builder setLength(int length) {
            this.length = length;
            this.lengthSet = true;
            return this;
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            this.offsetSet = true;
            return this;
        }

        public Builder setTotalSize(long totalSize) {
            this.totalSize = totalSize;
            return this;
        }

        public Builder setCharset(String charset) {
            this.charset = charset;
            return this;
        }

        /**
         * May be called more than once; each call makes a new chunk from the builder's current
         * state, and all of them share the same backing array.
         */
        public ReadChunk build() {
            ReadChunk chunk = new ReadChunk();
            copyTo(chunk);
            fillContent(chunk);
            return chunk;
        }

        private void copyTo(ReadChunk chunk) {
            chunk.position = position;
            chunk.index = index;
            chunk.entry = entry;
            chunk.lastChunk = lastChunk;
            chunk.firstChunk = firstChunk;
            chunk.timestamp = timestamp;
            chunk.totalSize = totalSize;
        }

        /**
         * Rejects a range that runs past the array: offset 4 and length 10 on a 12-element array
         * give 14 > 12 and throw.
         */
        private void fillContent(ReadChunk chunk) {
            try {
                validate();
                if (chars != null) {
                    if (offset + length > chars.length) {
                        throw new IllegalArgumentException(messages[3]);
                    }
                    chunk.content = new CharChunk(chars, offset, length, charset);
                    if (!debug) {
                        return;
                    }
                }
                try {
                    // Reached for byte content; after validate, bytes is non-null only when chars
                    // is null.
                    if (bytes != null) {
                        if (offset + length > bytes.length) {
                            throw new IllegalArgumentException(messages[2]);
                        }
                        chunk.content = new ByteChunk(bytes, offset, length, charset);
                    }
                } catch (IllegalArgumentException ex) {
                    throw ex;
                }
            } catch (IllegalArgumentException ex) {
                throw ex;
            }
        }

        /**
         * Passes only when exactly one array is present; both null or both set throw
         * IllegalArgumentException.
         */
        private void validate() {
            boolean bytesPresent = bytes != null;
            boolean charsPresent = chars != null;
            if ((bytesPresent ^ charsPresent)) {
                return;
            }
            throw new IllegalArgumentException(messages[5]);
        }
    }

}
