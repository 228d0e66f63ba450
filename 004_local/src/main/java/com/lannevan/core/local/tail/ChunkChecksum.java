/*
 * Computes and caches a CRC32 checksum over the bytes just before a given length of a local file,
 * which LocalTailTask compares with a stored marker. checksumOf builds a cache key from path and
 * length, and maps the length to a byte range of at most the last MAX_CHUNK_BYTES bytes. It opens
 * that range through LocalStreamSource and feeds it to CRC32 in READ_BUFFER_SIZE pieces. The
 * decimal string of the CRC is stored in a per-instance map, so a repeated request for the same
 * path and length is not read again. A missing file or an exceeded length becomes a
 * StandardException, and other I/O failures go through FileExceptionMapper.
 */
package com.lannevan.core.local.tail;

import com.lannevan.core.api.StandardException;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.ByteRange;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file2.FileExceptionMapper;
import com.lannevan.core.local.stream.LocalStreamSource;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import org.apache.commons.io.IOUtils;
import org.springframework.util.Assert;

class ChunkChecksum {

    /**
     * Upper bound on the bytes checksummed per call. For lengths above it only the trailing
     * MAX_CHUNK_BYTES bytes count, so content earlier in the file does not change the result.
     */
    private static final int MAX_CHUNK_BYTES = 1000000;

    /**
     * At 250,000 bytes, a quarter of the chunk, a full chunk takes at least four reads.
     */
    private static final int READ_BUFFER_SIZE = MAX_CHUNK_BYTES / 4;

    private final LocalStreamSource store;

    /**
     * Maps cacheKey(path, length) to a checksum string for the life of this instance; entries are
     * never removed here.
     */
    private final Map<String, String> checksums = new HashMap<String, String>();

    private final FlaggedDescriptor sourceFactory;

    ChunkChecksum(final LocalStreamSource store, final FlaggedDescriptor sourceFactory) {
        this.store = store;
        this.sourceFactory = sourceFactory;
        // Checks the relation between the two constants at construction; with the values above,
        // 1,000,000 > 250,000 holds.
        Assert.isTrue(MAX_CHUNK_BYTES > READ_BUFFER_SIZE);
    }

    /**
     * Returns the checksum of the range rangeFor chooses for length, cached by path and length. A
     * zero length returns before the cache is consulted, and a cache hit skips all I/O. length
     * must not exceed the file's current size, otherwise rangeFor throws StandardException.
     */
    String checksumOf(final LocalFilePath path, final long length) {
        final String key = cacheKey(path, length);
        if (length == 0L) {
            // No bytes to read (an empty range cannot be opened): the checksum of nothing.
            return Long.toString(new CRC32().getValue());
        } else if (checksums.containsKey(key)) {
            return checksums.get(key);
        } else {
            BufferedInputStream stream = null;
            try {
                // A StandardException from rangeFor is not an IOException, so it passes both catch
                // blocks unchanged and the finally block has nothing to close.
                final ByteRange rangeOptions = rangeFor(path, length);
                stream = new BufferedInputStream(store.openStream(path, rangeOptions, sourceFactory));
                final String checksum = computeCrc(path, (int) rangeOptions.getLength(), stream);
                // Only a successfully computed checksum is cached, so after a failure a later call
                // reads the file again.
                checksums.put(key, checksum);
                return checksum;
            } catch (final FileNotFoundException e) {
                // A missing file becomes a StandardException whose message is MESSAGES[3] followed
                // by the path.
                throw new StandardException(
                        new StringBuilder(MESSAGES[3]).append(path.getPath())
                                .toString(),
                        e);
            } catch (final IOException e) {
                // Other I/O failures are translated by FileExceptionMapper using the path, and its
                // result is thrown.
                throw FileExceptionMapper.mapException(path, e);
            } finally {
                // stream stays null when opening failed, so only an opened stream is closed;
                // errors on close are ignored.
                if (stream != null) {
                    IOUtils.closeQuietly(stream);
                }
            }
        }
    }

    /**
     * The key joins the path string, MESSAGES[1] and the decimal length, so the same file checked
     * at two lengths gets two entries.
     */
    private String cacheKey(final LocalFilePath path, final long length) {
        return new StringBuilder(String.valueOf(path.getPath())).append(MESSAGES[1])
                .append(Long.toString(length)).toString();
    }

    // Covers at most the last MAX_CHUNK_BYTES bytes before the given length.
    private ByteRange rangeFor(final LocalFilePath path, final long length) {
        // Asking for more bytes than the file now holds fails with a message listing the path, the
        // actual size and the requested length.
        if (length > path.getFile().length()) {
            throw new StandardException(String.format(
                    MESSAGES[0], path.getPath(), path.getFile().length(), length));
        } else if (length <= MAX_CHUNK_BYTES) {
            return new ByteRange(length);
        } else {
            // Example: a length of 2,500,000 gives the range from 1,500,000 to 2,500,000, exactly
            // MAX_CHUNK_BYTES bytes.
            return new ByteRange(length - MAX_CHUNK_BYTES, length);
        }
    }

    /**
     * Reads exactly bytesToRead bytes, alternating a completion check with a read; useFallback
     * only decides whether the first pass checks or reads. Each read asks for at most
     * READ_BUFFER_SIZE bytes and may get fewer, so bytesSoFar grows by what was actually read.
     * Example: 600,000 bytes read in full pieces take 250,000, 250,000 and 100,000.
     */
    private String computeCrc(final LocalFilePath path, final int bytesToRead,
            final InputStream stream) throws IOException {
        int close = LocalTailTaskFactory.useFallback;
        final CRC32 crc32 = new CRC32();
        final byte[] buffer = new byte[READ_BUFFER_SIZE];
        int bytesSoFar = 0;
        boolean whatever = close == 0;
        while (true) {
            if (whatever) {
                if (bytesSoFar >= bytesToRead) {
                    return Long.toString(crc32.getValue());
                }
                whatever = false;
            } else {
                int bytesToReadNow = bytesToRead - bytesSoFar;
                if (bytesToReadNow > READ_BUFFER_SIZE) {
                    bytesToReadNow = READ_BUFFER_SIZE;
                }
                final int bytesReadNow = stream.read(buffer, 0, bytesToReadNow);
                // Reaching the end of the stream before the target count fails with a message
                // holding the requested piece size, the total and the path.
                if (bytesReadNow == -1) {
                    final String format = MESSAGES[2];
                    throw new StandardException(String.format(format, Integer.valueOf(bytesToReadNow),
                            Integer.valueOf(bytesToRead), path.getPath()));
                }
                bytesSoFar += bytesReadNow;
                crc32.update(buffer, 0, bytesReadNow);
                whatever = true;
            }
        }
    }

    private static final String KEY_PREFIX;
    private static final String[] MESSAGES;

    // Decodes the prefix and the message table.
    static {
        String[] decoded = new String[4];
        String[] slots = decoded;
        int index = 0;
        String encoded = "";
        String prefix = null;
        int next = 3;
        // Each pass stores one value. The first pass fills the prefix, the next four fill MESSAGES
        // slots 0, 1, 2 and 3 in that order, and the last of these publishes the array as
        // MESSAGES.
        decode: while (true) {
            int step = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            if (length <= 1) {
                state = 1;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] current = buffer;
                    int offset = position;
                    while (true) {
                        char original = current[offset];
                        int key;
                        switch (position % 5) {
                            case 0:
                                key = 7;
                                break;
                            case 1:
                                key = 31;
                                break;
                            case 2:
                                key = 9;
                                break;
                            case 3:
                                key = 49;
                                break;
                            default:
                                key = 105;
                                break;
                        }
                        current[offset] = (char) (original ^ key);
                        position++;
                        if (end != 0) {
                            break;
                        }
                        current = buffer;
                        offset = end;
                    }
                    state = 1;
                    continue;
                }
                if (end <= position) {
                    String value = new String(buffer).intern();
                    switch (step) {
                        case 0:
                            slots[index] = value;
                            slots = decoded;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue decode;
                        case 1:
                            slots[index] = value;
                            slots = decoded;
                            index = 3;
                            encoded = "";
                            next = 2;
                            continue decode;
                        case 2:
                            slots[index] = value;
                            MESSAGES = decoded;
                            break decode;
                        case 3:
                            prefix = value;
                            encoded = "";
                            next = -1;
                            continue decode;
                        default:
                            slots[index] = value;
                            slots = decoded;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
        KEY_PREFIX = prefix;
    }
}
