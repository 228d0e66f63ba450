package com.lannevan.core.kernel.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import com.lannevan.core.kernel.task.AbstractTask;

/** Utility class for resource URL lookup and text loading. */
public class ResourceLoader {

    private static final String[] messages = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /* Reverses the XOR obfuscation applied to the string constants. */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Get the resource for the provided resource path, using this class
     * as the calling type.
     *
     * @param folder folder where to look for the resource; not null
     * @param resourceName name of the resource to load; not null
     * @return the URL to this resource
     */
    public static URL getResource(final String folder, final String resourceName) {
        return getResource(ResourceLoader.class, folder, resourceName);
    }

    /**
     * Get the resource for the provided resource path, for the supplied
     * callingType's ClassLoader.
     *
     * @param callingType the calling type; not null
     * @param folder folder where to look for the resource; not null
     * @param resourceName name of the resource to load; not null
     * @return the URL to this resource
     */
    public static URL getResource(final Class<?> callingType, final String folder,
                                  final String resourceName) {
        int executionCount = TaskRunner.executionCount;
        checkNotNull(callingType, messages[6]);
        final String path = resolvePath(folder, resourceName);
        URL msg = callingType.getResource(path);
        if (msg == null && path.charAt(0) == '/') {
            // Try to find the resource, leaving off the leading '/'
            final String newPath = path.substring(1);
            msg = Thread.currentThread().getContextClassLoader().getResource(newPath);
        }
        final URL resource = checkNotNull(msg, String.format(messages[5], path));
        if (AbstractTask.taskStateFlag) {
            executionCount++;
            TaskRunner.executionCount = executionCount;
        }
        return resource;
    }

    /**
     * Get the resource stream for the provided resource path, using this class
     * as the calling type.
     *
     * @param folder folder where to look for the resource; not null
     * @param resourceName name of the resource to load; not null
     * @return the resource stream
     */
    public static InputStream getResourceStream(final String folder, final String resourceName) {
        return getResourceStream(ResourceLoader.class, folder, resourceName);
    }

    /**
     * Get the resource stream for the provided resource path, for the supplied callingType's
     * ClassLoader.
     *
     * @param callingType the calling type; not null
     * @param folder folder where to look for the resource; not null
     * @param resourceName name of the resource to load; not null
     * @return the resource stream
     */
    public static InputStream getResourceStream(final Class<?> callingType, final String folder,
                                                final String resourceName) {
        final int executionCount = TaskRunner.executionCount;
        checkNotNull(callingType, messages[4]);
        final String path = resolvePath(folder, resourceName);
        InputStream resource = callingType.getResourceAsStream(path);
        if (resource == null) {
            final ClassLoader classLoader = callingType.getClassLoader();
            if (classLoader != null) {
                resource = classLoader.getResourceAsStream(path);
            }
        }
        final InputStream result = checkNotNull(resource, String.format(messages[3], path));
        if (executionCount != 0) {
            AbstractTask.taskStateFlag = !AbstractTask.taskStateFlag;
        }
        return result;
    }

    /**
     * Reads text from a resource; returns null if it cannot be read.
     */
    public static String readResourceText(final Class<?> callingType, final String folder,
                                          final String filename) {
        final URL resource = getResource(callingType, folder, filename);
        try {
            return IOUtils.toString(resource, Charset.defaultCharset());
        } catch (final IOException e) {
            return null;
        }
    }

    /** Resolves the path of the resource within the folder. */
    private static String resolvePath(final String folder, final String resourceName) {
        checkNotNull(folder, messages[7]);
        checkNotNull(resourceName, messages[8]);
        return joinPath(cleanSegment(folder), cleanSegment(resourceName));
    }

    /** Removes the matches of the segment pattern from a single path part. */
    private static String cleanSegment(final String aFileName) {
        return aFileName.replaceAll(messages[2], "");
    }

    /** Join paths together, taking into account any relative segments. */
    private static String joinPath(final String basePath, final String subPath) {
        final String normalized = FilenameUtils.separatorsToUnix(
                String.format(messages[1], basePath, subPath));
        return FilenameUtils.normalizeNoEndSeparator(cleanPath(normalized), true);
    }

    /** Removes the matches of the path pattern from the joined path. */
    private static String cleanPath(final String path) {
        return path.replaceAll(messages[0], "");
    }

    private static <T> T checkNotNull(final T obj, final String message) {
        if (obj == null) {
            throw new IllegalArgumentException(message);
        }
        return obj;
    }
}
