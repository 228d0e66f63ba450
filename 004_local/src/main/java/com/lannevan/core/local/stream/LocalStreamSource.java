package com.lannevan.core.local.stream;

import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.ByteRange;
import com.lannevan.core.local.file.LocalFilePath;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * InputStream factory used to access local files.
 *
 */
public interface LocalStreamSource {
    /**
     * Create an new input stream for the specified file
     *
     * @param path              path to open (includes file name)
     * @param parsingOptions    parsing options
     * @param sharedConnections predefined shared connections in a collection
     * @return new input stream
     * @throws IOException if file cannot be opened
     */
    InputStream openStream(LocalFilePath path, ByteRange parsingOptions, FlaggedDescriptor sharedConnections) throws IOException;

    /**
     * Create an new input stream for the specified file
     *
     * @param path              path to open (includes file name)
     * @param sharedConnections predefined shared connections in a collection
     * @return new input stream
     * @throws IOException if file cannot be opened
     */
    InputStream openStream(LocalFilePath path, FlaggedDescriptor sharedConnections) throws IOException;

    /**
     * Create an new reader for the specified file
     *
     * @param path              _local_ path to open (includes file name)
     * @param parsingOptions    parsing options
     * @param sharedConnections predefined shared connections in a collection
     * @return new reader for the file
     * @throws IOException if file cannot be opened
     */
    Reader openReader(LocalFilePath path, ByteRange parsingOptions, FlaggedDescriptor sharedConnections)
            throws IOException;

    /**
     * Create an new reader for the specified file
     *
     * @param path              _local_ path to open (includes file name)
     * @param sharedConnections predefined shared connections in a collection
     * @return new reader for the file
     * @throws IOException if file cannot be opened
     */
    Reader openReader(LocalFilePath path, FlaggedDescriptor sharedConnections) throws IOException;
}
