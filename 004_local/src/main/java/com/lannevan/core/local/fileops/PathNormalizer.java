/*
 * Turns a path string into a File for its leading part without wildcards, plus a queue of the
 * parts left from the first wildcard on. parse runs four steps in a fixed order on shared fields:
 * normalize the text, split it into parts, set the root File, then append parts until one holds a
 * wildcard. resolve makes a fresh instance per call and keeps only the File's path.
 */
package com.lannevan.core.local.fileops;

import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.local.file2.PathUtils;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.SystemUtils;
import org.springframework.util.Assert;

public class PathNormalizer {

    /**
     * Index 0 is the split pattern used by splitParts on Windows; index 1 is the root text
     * returned by rootPrefix.
     */
    private static final String[] strings = {decode(""), decode("")};

    private Queue<String> pathParts;
    private File          file;
    private String        normalized;
    /**
     * True when the input ended with a separator; splitParts then adds a "*" part, so a trailing
     * separator acts like a wildcard part.
     */
    private boolean       hasWildcard;

    PathNormalizer() {
    }

    public static String resolve(String path) {
        return new PathNormalizer().parse(path).getFile().getPath();
    }

    Queue<String> getParts() {
        return pathParts;
    }

    File getFile() {
        return file;
    }

    PathNormalizer parse(String path) {
        normalizeSeparators(path);
        splitParts(normalized);
        resolveRoot();
        resolveChildren();
        return this;
    }

    private void normalizeSeparators(String path) {
        // normalizeNoEndSeparator drops a trailing separator but plain normalize keeps it, so the
        // two differ only when the input ends with one; for example, "a/b/" gives "a/b" against
        // "a/b/".
        normalized = FilenameUtils.separatorsToSystem(FilenameUtils.normalizeNoEndSeparator(path));
        hasWildcard = !FilenameUtils.separatorsToSystem(FilenameUtils.normalize(path)).equals(normalized);
    }

    private void splitParts(String path) {
        String separator = File.separator;
        // String.split takes a regular expression, where a lone backslash is an incomplete escape,
        // so the pattern in strings[0] is used instead.
        if (separator.equals("\\")) {
            separator = strings[0];
        }
        pathParts = new LinkedList<>(Arrays.asList(path.split(separator)));
        if (hasWildcard) {
            pathParts.add("*");
        }
    }

    private void resolveRoot() {
        // An absolute path starts from rootPrefix and leaves every part queued; a relative path
        // uses its first part as the root, which must not hold a wildcard or Assert throws
        // IllegalArgumentException.
        if (normalized.startsWith(File.separator)) {
            file = new File(rootPrefix());
        } else {
            String part = pathParts.remove();
            Assert.isTrue(!FileSystemPath.containsWildcard(part));
            file = new File(part + File.separator);
        }
    }

    private String rootPrefix() {
        if (SystemUtils.IS_OS_WINDOWS && PathUtils.startsWithRoot(normalized)) {
            return strings[1];
        }
        return File.separator;
    }

    private void resolveChildren() {
        boolean wildcardFound = false;
        // Stops at the first wildcard part and leaves it, with all parts after it, in the queue;
        // with no wildcard the queue ends empty.
        while (!wildcardFound && !pathParts.isEmpty()) {
            String part = pathParts.element();
            if (FileSystemPath.containsWildcard(part)) {
                wildcardFound = true;
            } else {
                file = new File(file, part);
                pathParts.remove();
            }
        }
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        // Each char is XORed with one of five masks chosen by its index modulo 5, so index 7 uses
        // the case 2 mask; the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 58;
                    break;
                case 1:
                    mask = 84;
                    break;
                case 2:
                    mask = 115;
                    break;
                case 3:
                    mask = 66;
                    break;
                default:
                    mask = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
