/*
 * Opens local files as byte streams or character readers, choosing the decoding from the kind the
 * path reports: plain file, tar or compressed tar entry, zip entry, gzip or bzip2. The checks run
 * in that order and the first match wins. Readers decode with the charset named by the path's
 * encoding. Byte ranges work only for plain files; any other kind fails with an ApiException.
 */
package com.lannevan.core.local.resource;

import com.lannevan.core.api.ApiException;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.ByteRange;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.archive.TarEntryInputStream;
import com.lannevan.core.local.archive.TarReader;
import com.lannevan.core.local.archive.ZipEntryInputStream;
import com.lannevan.core.local.archive.ZipReader;
import com.lannevan.core.local.resource.qualifier.LocalResourceFactoryBean;
import com.lannevan.core.local.resource.qualifier.ResourceFactoryMode;
import com.lannevan.core.local.stream.LocalStreamSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.io.input.BoundedInputStream;
import org.springframework.stereotype.Component;

@Component
@LocalResourceFactoryBean(mode = ResourceFactoryMode.PLAIN)
public class LocalResourceFactoryImpl implements LocalStreamSource {

    /**
     * Message for the ApiException thrown when a ranged stream is requested for a path that is not
     * a plain file.
     */
    private static final String ERROR_MESSAGE = "";

    @Override
    public Reader openReader(LocalFilePath path, ByteRange options, FlaggedDescriptor callback) throws IOException {
        // The range is applied to bytes before decoding, so offset and length count bytes, not
        // characters.
        return new InputStreamReader(openStream(path, options, callback), Charset.forName(path.getEncoding()));
    }

    @Override
    public Reader openReader(LocalFilePath path, FlaggedDescriptor callback) throws IOException {
        // An unknown encoding name fails here, before any file is opened.
        Charset charset = Charset.forName(path.getEncoding());
        if (path.isPlainFile()) {
            return new InputStreamReader(path.openFileStream(), charset);
        }
        if (path.isTarEntry() || path.isCompressedTarEntry()) {
            return new TarReader(path.openTarStream(), charset);
        }
        if (path.isZipEntry()) {
            return new ZipReader(path.getFile(), charset);
        }
        if (path.isGzip()) {
            return new InputStreamReader(new GZIPInputStream(path.openFileStream()), charset);
        }
        if (path.isBzip2()) {
            return new InputStreamReader(new BZip2CompressorInputStream(path.openFileStream()), charset);
        }
        // A path that matches no kind ends in IllegalArgumentException here, whereas openStream
        // returns null for the same path.
        throw new IllegalArgumentException();
    }

    @Override
    public InputStream openStream(LocalFilePath path, ByteRange options, FlaggedDescriptor callback) throws IOException {
        if (path.isPlainFile()) {
            InputStream stream = path.openFileStream();
            // With offset 100 and length 50, the stream yields bytes 100 through 149, and
            // BoundedInputStream cuts off the rest.
            stream.skip(options.getOffset());
            return new BoundedInputStream(stream, options.getLength());
        }
        throw new ApiException(ERROR_MESSAGE);
    }

    @Override
    public InputStream openStream(LocalFilePath path, FlaggedDescriptor callback) throws IOException {
        // Stays null when no kind matches; LoadAwareLocalResourceFactory then releases its slot
        // and also returns null.
        InputStream stream = null;
        if (path.isPlainFile()) {
            stream = path.openFileStream();
        } else if (path.isTarEntry() || path.isCompressedTarEntry()) {
            stream = new TarEntryInputStream(path.openTarStream());
        } else if (path.isZipEntry()) {
            stream = new ZipEntryInputStream(path.getFile());
        } else if (path.isGzip()) {
            stream = new GZIPInputStream(path.openFileStream());
        } else if (path.isBzip2()) {
            stream = new BZip2CompressorInputStream(path.openFileStream());
        }
        return stream;
    }

}
