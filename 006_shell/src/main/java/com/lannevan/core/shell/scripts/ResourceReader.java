/*
 * Reads script resources as byte arrays: each public read chooses the encoded, decoded or default
 * path through ScriptPaths, and readStreamBytes opens it either as a file on disk or as a
 * classpath resource. Missing resources fail an assertion, and I/O errors are wrapped with the
 * path.
 */
package com.lannevan.core.shell.scripts;

import com.lannevan.core.api.WrapperException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.springframework.util.Assert;

class ResourceReader {

    /**
     * Built once at class load; entry 0 prefixes the missing-resource message and entry 1 the
     * read-failure message.
     */
    private static final String[] STRINGS = {
            decode(""),
            decode("") };

    // Reverses the XOR encoding applied to the string table
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            // The key repeats every five characters, so characters 0 and 5 use the same key.
            switch (index % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    byte[] readResource(String path) {
        return readEncodedResource(path);
    }

    byte[] readDecodedResource(String path) {
        return readStreamBytes(ScriptPaths.decodedPath(path));
    }

    private byte[] readEncodedResource(String path) {
        return readStreamBytes(ScriptPaths.encodedPath(path));
    }

    byte[] readDefaultResource() {
        return readStreamBytes(ScriptPaths.defaultPath());
    }

    byte[] readStreamBytes(String path) {
        // try-with-resources accepts a null stream, so a missing resource reaches the assertion
        // below rather than failing on close.
        try (var resourceStream = openResource(path)) {
            Assert.notNull(resourceStream, STRINGS[0] + path);

            return IOUtils.toByteArray(resourceStream);
        } catch (IOException ex) {
            // Only IOException is wrapped; the assertion's IllegalArgumentException propagates
            // unchanged.
            throw new WrapperException(STRINGS[1] + path, ex);
        }
    }

    private InputStream openResource(String path) throws FileNotFoundException {
        if (ScriptPaths.readsFromFiles()) {
            // The classpath lookup only locates the resource; ScriptPaths.localPath maps its URL
            // path to the file that is read.
            URL info = ResourceReader.class.getResource(path);

            // Open the resource directly from the file system
            return new FileInputStream(ScriptPaths.localPath(info.getPath()));
        } else {
            // Returns null when the resource is absent, which readStreamBytes reports through its
            // assertion.
            return ResourceReader.class.getResourceAsStream(path);
        }
    }
}
