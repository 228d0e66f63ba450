package com.lannevan.core.shell.scripts;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Where the bundled scripts live: the class path folders of the encoded and the plain scripts, and the
 * working folder of the name mapping files. Setting the system property {@link #DIRECTORY_PROPERTY} makes
 * the scripts read from the file system (and the mapping files written to that folder).
 */
final class ScriptPaths {

    private static final String DIRECTORY_PROPERTY = "shell.scripts.dir";

    private static final String ROOT = "/scripts/";
    private static final String ENCODED_FOLDER = "encoded/";
    private static final String DECODED_FOLDER = "plain/";
    private static final String DEFAULT_SCRIPT = "default";
    private static final String WORKING_FOLDER = "target";

    private ScriptPaths() {
    }

    static String encodedPath(String name) {
        return ROOT + ENCODED_FOLDER + name;
    }

    static String decodedPath(String name) {
        return ROOT + DECODED_FOLDER + name;
    }

    static String defaultPath() {
        return encodedPath(DEFAULT_SCRIPT);
    }

    static boolean readsFromFiles() {
        return System.getProperty(DIRECTORY_PROPERTY) != null;
    }

    // turns the path of a file: URL into a local file name
    static String localPath(String urlPath) {
        try {
            return new File(URLDecoder.decode(urlPath.replace("+", "%2B"), StandardCharsets.UTF_8.name())).getPath();
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    static String resolve(String fileName) {
        return new File(System.getProperty(DIRECTORY_PROPERTY, WORKING_FOLDER), fileName).getPath();
    }
}
