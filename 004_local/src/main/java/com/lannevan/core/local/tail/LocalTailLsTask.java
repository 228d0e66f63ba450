/*
 * Compares a fresh listing of local files under one path with an earlier listing and classifies
 * each file for tailing. Earlier entries are indexed by path in begin, which then checks that file
 * lengths cover the sizes reported for them. It marks unreadable and compressed files, then sorts
 * every other file by size and checksum as unchanged, enlarged or needing a match. Unmatched files
 * are then paired with known content by checksum as renamed or grown-and-renamed, or else reported
 * as new. The accumulated result goes to the callback once, and the task refuses a second begin.
 */
package com.lannevan.core.local.tail;

import com.lannevan.core.api.ResourceNotFoundException;
import com.lannevan.core.api.model.TailLsResultEntry;
import com.lannevan.core.api.model.TailLsResult;
import com.lannevan.core.api.model.FileAttributes;
import com.lannevan.core.api.detectors.ListDetector;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.StandardException;
import com.lannevan.core.kernel.task.AbstractTask;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file.LocalPath;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

class LocalTailLsTask extends AbstractTask {
    /**
     * Snapshot of one file as size, version text and checksum, built either from a scanned file or
     * from an earlier result entry so both can be compared the same way.
     */
    private class InternaLsEntry {
        private final long size;
        private final String version;
        private final String checksum;

        private InternaLsEntry(long size, String version, String checksum) {
            this.size = size;
            this.version = version;
            this.checksum = checksum;
        }
    }

    private final ValueLogger<TailLsResult> callback;
    private final ListDetector<LocalFilePath, LocalPath> resolver;
    private final LocalPath path;
    private final TailLsResult source;
    private boolean started = false;
    /**
     * Earlier result entries keyed by path, so lookups depend on LocalFilePath equality.
     */
    private final Map<LocalFilePath, TailLsResultEntry> previousEntries = new HashMap<>();
    /**
     * Files whose content was confirmed against the earlier listing, later topped up by
     * fillMissingCurrent to serve as rename sources.
     */
    private final Map<LocalFilePath, InternaLsEntry> currentEntries = new HashMap<>();
    /**
     * Files still unexplained after processEntry, resolved in reportNewEntries.
     */
    private final Map<LocalFilePath, InternaLsEntry> newEntries = new HashMap<>();
    private final TailLsResult result = new TailLsResult();
    private final ChunkChecksum hasher;

    LocalTailLsTask(ValueLogger<TailLsResult> callback, ListDetector<LocalFilePath, LocalPath> resolver, ChunkChecksum hasher, LocalPath path, TailLsResult source) {
        super(callback);
        this.callback = callback;
        this.resolver = resolver;
        this.hasher = hasher;
        this.path = path;
        this.source = source;
    }

    /**
     * A non-readable file gets a NON_READABLE entry and a true return, which makes begin skip all
     * further checks on it.
     */
    private boolean reportNonReadable(LocalFilePath entry) {
        if (!entry.isReadable()) {
            result.add(TailLsResultEntry.builder(FileAttributes.NON_READABLE, entry).build());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same pattern as reportNonReadable, but for compressed files, which begin tests only after
     * readability.
     */
    private boolean reportCompressed(LocalFilePath entry) {
        if (entry.isCompressed()) {
            result.add(TailLsResultEntry.builder(FileAttributes.COMPRESSED, entry).build());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hashes the whole current file and compares it with the checksum held in the earlier entry's
     * date field; on a match the entry stores the version text as file name and the checksum as
     * date.
     */
    private boolean reportUnchanged(LocalFilePath entry, TailLsResultEntry prevEntry) {
        final String checksum = hasher.checksumOf(entry, entry.getSize());
        if (checksum.equals(prevEntry.getDate())) {
            result.add(TailLsResultEntry.builder(FileAttributes.NOT_CHANGED, entry)
                    .setSize(entry.getSize())
                    .setFileName(Long.toString(entry.getVersion()))
                    .setDate(checksum)
                    .build());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hashes only the first prevEntry.getSize() bytes of the now larger file; if that prefix
     * equals the old checksum the file only grew. Example: old size 100 with checksum C, new size
     * 150, prefix of 100 bytes hashes to C, so ENLARGED is reported with the checksum of all 150
     * bytes.
     */
    private boolean reportEnlarged(LocalFilePath entry, TailLsResultEntry prevEntry) {
        final String checksum = hasher.checksumOf(entry, prevEntry.getSize());
        if (checksum.equals(prevEntry.getDate())) {
            final String currentChecksum = hasher.checksumOf(entry, entry.getSize());
            result.add(TailLsResultEntry.builder(FileAttributes.ENLARGED, entry)
                    .setSize(entry.getSize())
                    .setFileName(Long.toString(entry.getVersion()))
                    .setDate(currentChecksum)
                    .build());
            return true;
        } else {
            return false;
        }
    }

    // Entries that are neither unchanged nor enlarged go to newEntries, the others to currentEntries.
    private void processEntry(LocalFilePath entry) {
        // Empty files are dropped without any result entry.
        if (entry.getSize() <= 0L)
            return;
        // Stays true unless the file is proven unchanged or enlarged; a file that shrank, changed
        // content, or has no earlier entry keeps it true and ends up in newEntries.
        boolean nextEntryChecksum = true;
        if (previousEntries.containsKey(entry)) {
            final TailLsResultEntry prevEntry = previousEntries.get(entry);
            if (entry.getSize() == prevEntry.getSize()) {
                nextEntryChecksum = !reportUnchanged(entry, prevEntry);
            } else if (entry.getSize() > prevEntry.getSize()) {
                nextEntryChecksum = !reportEnlarged(entry, prevEntry);
            }
        }
        // The full checksum is taken in every case, because both maps need it for later rename
        // matching.
        final String nextChecksum = hasher.checksumOf(entry, entry.getSize());
        if (nextEntryChecksum) {
            newEntries.put(entry, new InternaLsEntry(entry.getSize(), Long.toString(entry.getVersion()), nextChecksum));
            return;
        }
        currentEntries.put(entry, new InternaLsEntry(entry.getSize(), Long.toString(entry.getVersion()), nextChecksum));
    }

    /**
     * Adds earlier entries whose paths are not in currentEntries, using the earlier size, file
     * name and date as version and checksum. This includes paths that vanished and paths this scan
     * put in newEntries.
     */
    private void fillMissingCurrent() {
        for (final LocalFilePath entry : previousEntries.keySet()) {
            if (!currentEntries.containsKey(entry)) {
                final TailLsResultEntry prevEntry = previousEntries.get(entry);
                currentEntries.put(entry, new InternaLsEntry(prevEntry.getSize(), prevEntry.getFileName(), prevEntry.getDate()));
            }
        }
    }

    /**
     * Packs both sides of a match into one RENAMED entry: the new file's size, version and
     * checksum, plus the source's size as mod time, its path as group and its checksum as link.
     */
    private void reportRenamed(LocalFilePath entry, InternaLsEntry newEntry, LocalFilePath fallback, InternaLsEntry sourceEntry) {
        result.add(TailLsResultEntry.builder(FileAttributes.RENAMED, entry)
                .setSize(newEntry.size)
                .setFileName(newEntry.version)
                .setDate(newEntry.checksum)
                .setModTime(sourceEntry.size)
                .setGroup(fallback)
                .setLink(sourceEntry.checksum)
                .build());
    }

    /**
     * Exact match on size and full checksum; the first hit in HashMap iteration order wins, and
     * matched sources stay in the map, so one source can serve several new entries.
     */
    private boolean tryRenameMatch(LocalFilePath entry, InternaLsEntry newEntry) {
        for (final LocalFilePath fallback : currentEntries.keySet()) {
            final InternaLsEntry sourceEntry = currentEntries.get(fallback);
            if (newEntry.size == sourceEntry.size && newEntry.checksum.equals(sourceEntry.checksum)) {
                reportRenamed(entry, newEntry, fallback, sourceEntry);
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for a smaller known file whose content is a prefix of this new file, checking only
     * sources with positive size.
     */
    private boolean tryEnlargedMatch(LocalFilePath entry, InternaLsEntry newEntry) {
        LocalFilePath fallback = null;
        InternaLsEntry sourceEntry = null;
        for (final LocalFilePath fbCandidate : currentEntries.keySet()) {
            final InternaLsEntry fbEntry = currentEntries.get(fbCandidate);
            if (newEntry.size > fbEntry.size && fbEntry.size > 0L) {
                final String checksum = hasher.checksumOf(entry, fbEntry.size);
                if (checksum.equals(fbEntry.checksum)) {
                    if (fallback == null) {
                        fallback = fbCandidate;
                        sourceEntry = fbEntry;
                    } else if (fbEntry.size > sourceEntry.size) {
                        fallback = fbCandidate;
                        sourceEntry = fbEntry;
                    }
                }
            }
        }
        final boolean result = fallback != null;
        if (result) {
            reportRenamed(entry, newEntry, fallback, sourceEntry);
        }
        return result;
    }

    private void reportNewEntries() {
        // Must run first so vanished and rewritten earlier files are available as rename sources.
        fillMissingCurrent();
        for (final LocalFilePath entry : newEntries.keySet()) {
            final InternaLsEntry newEntry = newEntries.get(entry);
            boolean processed = tryRenameMatch(entry, newEntry);
            if (!processed) {
                processed |= tryEnlargedMatch(entry, newEntry);
            }
            if (!processed) {
                result.add(TailLsResultEntry.builder(FileAttributes.NEW, entry)
                        .setSize(newEntry.size)
                        .setFileName(newEntry.version)
                        .setDate(newEntry.checksum)
                        .build());
            }
        }
    }

    /**
     * Throws if a file on disk is shorter than the size reported for it, since checksums are taken
     * over that many bytes.
     */
    private void verifyContentLengths(List<LocalFilePath> entries) {
        for (final LocalFilePath entry : entries) {
            if (entry.getFile().length() < entry.getSize()) {
                throw new StandardException(String.format(messages[0], entry.getName(), entry.getSize(), entry.getFile().length()));
            }
        }
    }

    @Override
    public void begin() {
        // begin may run only once per task; the maps and result are not reset.
        Assert.isTrue(!started);
        started = true;
        for (final TailLsResultEntry entry : source.getEntries()) {
            // Earlier entries must not be compressed or non-readable, and their owners are cast to
            // LocalFilePath.
            Assert.isTrue(!entry.getType().isCompressedOrNonReadable());
            previousEntries.put((LocalFilePath) entry.getOwner(), entry);
        }
        log(messages[3]);
        final List<LocalFilePath> entries = resolver.findAll(path, context);
        verifyContentLengths(entries);
        log(messages[2]);
        if (entries.isEmpty()) {
            log(messages[4]);
            // An empty listing fails after the length check and before any result is delivered.
            throw new ResourceNotFoundException(path);
        }
        for (final LocalFilePath entry : entries) {
            logFormatted(messages[1], entry.getName(), entry.getSize(), entry.getFile().length());
            if (reportNonReadable(entry))
                continue;
            if (reportCompressed(entry))
                continue;
            processEntry(entry);
        }
        if (!newEntries.isEmpty()) {
            reportNewEntries();
        }
        // Checked again after hashing so a file truncated during processing fails the task instead
        // of being reported.
        verifyContentLengths(entries);
        // The callback receives the result only when no exception was thrown.
        callback.accept(result);
    }

    private static void log(String value) {
    }

    private static void logFormatted(String value, Object... args) {
    }

    private static final String[] messages = new String[5];

    static {
        final String[] encoded = {"", "", "", "", ""};
        for (int index = 0; index < encoded.length; index++) {
            messages[index] = decode(encoded[index]);
        }
    }

    // Each character is XORed with a key that repeats every five positions.
    private static String decode(String value) {
        // toCharArray gives a copy, so the argument is left unchanged; the decoded string is
        // interned before return.
        final char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int key;
            switch (index % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    private static final Logger logger = Logger.getLogger(LocalTailLsTask.class);
}
