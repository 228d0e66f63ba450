package com.lannevan.core.local.file;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.model.AbstractFileSystemEntry;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.kernel.encoding.EncodingUtils;
import com.lannevan.core.local.fileops.LocalLsPath;
import com.lannevan.core.local.file2.FilePermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/**
 * This class represents a local file path.
 */
public class LocalFilePath extends AbstractFileSystemEntry {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 4674168481422533498L;
    /**
     * Reference to the ls path
     */
    private final LocalLsPath lsPath;
    /**
     * File.
     */
    private final File file;
    /**
     * Local path.
     */
    private LocalPath localPath;

    public static int compatFlag = 0;

    /**
     * Initializes a LocalFilePath
     *
     * @param sourcePath The source path
     * @param localPath  The local path
     */
    public LocalFilePath(LocalLsPath sourcePath, LocalPath localPath) {
        this(sourcePath, sourcePath.getFile(), localPath);
    }

    /**
     * Initializes a LocalFilePath
     *
     * @param file      The file
     * @param localPath The local path
     */
    public LocalFilePath(File file, LocalPath localPath) {
        this(null, file, localPath);
    }

    /**
     * Initializes a LocalFilePath
     *
     * @param sourcePath The source path
     * @param file       The file
     * @param localPath  The local path
     */
    private LocalFilePath(LocalLsPath sourcePath, File file, LocalPath localPath) {
        super(file.getAbsolutePath(), file.length(), file.lastModified(), FilePermissions.isAccessible(file.toPath()), localPath.getUuid());
        this.lsPath = sourcePath;
        this.file = file;
        this.localPath = localPath;
    }

    public File getFile() {
        return file;
    }

    public LocalDataSource getDataSource() {
        return LocalDataSource.getInstance();
    }

    public String getDataSourceDescription() {
        try {
            if (lsPath != null) {
                return lsPath.getDataSourceDescription();
            }
            return LocalDataSource.getInstance().getDescription();
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    public LocalPath getLocalPath() {
        return this.localPath;
    }

    public FileSystemPath2 cloneLsPath() {
        return this.lsPath.shallowClone();
    }

    public String getPathString() {
        return this.lsPath.getPath();
    }

    public LocalFilePath copyFile() {
        LocalFilePath localFilePath = (LocalFilePath) super.copy();
        try {
            if (localFilePath.getLocalPath() != null) {
                localFilePath.localPath = localFilePath.getLocalPath().clone();
            }
            return localFilePath;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    public boolean isNotArchive() {
        try {
            if (isTarFile() || isCompressedTarFile()) {
                return !isTarArchive();
            }
            return false;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Checks whether the tar archive contains exactly one entry.
     *
     * @return Whether the archive contains exactly one entry; false if it cannot be read.
     */
    private boolean isTarArchive() {
        boolean countingEnabled = LocalDataSource.countingEnabled;
        try (TarArchiveInputStream inputStream = openTarStream()) {
            try {
                int entryCount = 0;
                // With the flag set, the first entry is counted before any entry is read
                boolean skipCheck = countingEnabled;

                while (skipCheck || (inputStream.getNextTarEntry() != null && entryCount < 2)) {
                    skipCheck = false;
                    entryCount++;
                }
                return (entryCount == 1);

            } catch (IOException e) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Open input stream for the tar file.
     *
     * @return The input stream.
     * @throws IOException Thrown if the file cannot be opened.
     */
    public TarArchiveInputStream openTarStream() throws IOException {
        boolean countingEnabled = LocalDataSource.countingEnabled;
        try {
            Preconditions.checkState(isTarFile() || isCompressedTarFile());

            TarArchiveInputStream inputStream;

            if (isCompressedTarFile() && isGzipCompressed()) {
                inputStream = new TarArchiveInputStream(new GZIPInputStream(this.openFileStream()));
                return inputStream;
            } else if (isCompressedTarFile() && isBzip2Compressed()) {
                inputStream = new TarArchiveInputStream(new BZip2CompressorInputStream(this.openFileStream()));
                return inputStream;
            } else if (isCompressedTarFile()) {
                throw new IllegalArgumentException(errorMessagePrefix + this.getFile());
            } else {
                inputStream = new TarArchiveInputStream(this.openFileStream());

                if (LocalPath.pathCounter == 0) {
                    return inputStream;
                }

                LocalDataSource.countingEnabled = !countingEnabled;

                return inputStream;
            }
        } catch (IOException e) {
            throw e;
        }
    }

    public boolean isTarFile() {
        return endsWithAny(".tar");
    }

    public boolean isCompressedTarFile() {
        return endsWithAny(".tar.gz", ".tgz", ".tar.bz2", ".tbz2", ".tbz");
    }

    public boolean isGzipCompressed() {
        return endsWithAny(".gz", ".tgz");
    }

    public boolean isBzip2Compressed() {
        return endsWithAny(".bz2", ".tbz2", ".tbz");
    }

    /** A tar archive read through its entry. */
    public boolean isTarEntry() {
        return isTarFile();
    }

    /** A gzip or bzip2 compressed tar archive read through its entry. */
    public boolean isCompressedTarEntry() {
        return isCompressedTarFile();
    }

    /** A zip archive read through its entry. */
    public boolean isZipEntry() {
        return endsWithAny(".zip");
    }

    /** A gzip compressed single file (not a tar archive). */
    public boolean isGzip() {
        return isGzipCompressed() && !isCompressedTarFile();
    }

    /** A bzip2 compressed single file (not a tar archive). */
    public boolean isBzip2() {
        return isBzip2Compressed() && !isCompressedTarFile();
    }

    /** A file read as it is, with random access. */
    public boolean isPlainFile() {
        return !isTarEntry() && !isCompressedTarEntry() && !isZipEntry() && !isGzip() && !isBzip2();
    }

    /**
     * A file that can only be read as a stream from its start (archive or compressed), so no byte offset can be sought.
     */
    public boolean isStreamOnly() {
        return !isPlainFile();
    }

    /** Time frame optimizations seek byte offsets, which only plain files allow. */
    public boolean supportsFullOptimization() {
        return isPlainFile();
    }

    /** Whether the file could be read when it was listed. */
    public boolean isReadable() {
        return isEnabled();
    }

    /** An archive or compressed file, which cannot be tailed. */
    public boolean isCompressed() {
        return isStreamOnly();
    }

    /** The version of the file as listed: its modification time. */
    public long getVersion() {
        return getTimestamp();
    }

    public FileInputStream openFileStream() throws FileNotFoundException {
        return new FileInputStream(this.getFile());
    }

    public String getEncoding() {
        String encoding = this.localPath.getEncoding();
        try {
            if (encoding == null || !Charset.isSupported(encoding)) {
                encoding = EncodingUtils.getDefaultEncoding();
                return encoding;
            }
            return encoding;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    @Override
    public AbstractFileSystemEntry copy() {
        return this.copyFile();
    }

    public FileSystemPath2 getFileSystemPath() {
        return this.getLocalPath();
    }

    public DataSource getDataSourceHandle() {
        return this.getDataSource();
    }

    private static final String errorMessagePrefix;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int remaining = length;
        char[] buffer = chars;
        String decoded;
        int state;
        if (length == 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                char[] target = buffer;
                int position = index;
                while (true) {
                    char current = target[position];
                    int key;
                    switch (index % 5) {
                        case 0:
                            key = 13;
                            break;
                        case 1:
                            key = 120;
                            break;
                        case 2:
                            key = 25;
                            break;
                        case 3:
                            key = 15;
                            break;
                        default:
                            key = 105;
                            break;
                    }
                    target[position] = (char) (current ^ key);
                    index++;
                    if ((remaining = remaining) != 0) {
                        break;
                    }
                    target = buffer;
                    position = remaining;
                }
                state = 1;
                continue;
            }
            if ((remaining = remaining) <= index) {
                decoded = new String(buffer).intern();
                int lastRemaining = remaining;
                break;
            }
            state = 0;
        }
        errorMessagePrefix = decoded;
    }

}
