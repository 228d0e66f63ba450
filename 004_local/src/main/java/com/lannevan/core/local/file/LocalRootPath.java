/*
 * Wraps a LocalPath to answer root questions for the local file system. getParent normalizes the
 * wrapped path and then either trims its last segment or falls back to a prefix or the OS default
 * root. isRoot and isPathOnWindowsNetworkShare test the path against pattern strings and the roots
 * reported by File.listRoots. The static initializer fills its text and pattern fields before
 * defaultRoot is set, so root listing runs at class load. The shared
 * LocalDataSource.countingEnabled flag changes how parentPathString and isRoot behave.
 */
package com.lannevan.core.local.file;

import com.lannevan.core.api.model.AbstractPathWrapper;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.support.CoreUtils;
import com.lannevan.core.local.file2.PathUtils;
import com.lannevan.core.local.fileops.factory.LsPathFactoryProvider;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * Represents a local root path.
 */
public class LocalRootPath extends AbstractPathWrapper {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The default root of the file system.
     */
    public static final String defaultRoot;

    /**
     * Package-private, so only code in this package can create instances; the LocalPath goes to
     * the wrapper superclass.
     */
    LocalRootPath(LocalPath localPath) {
        super(localPath);
    }

    public FileSystemPath removeDoubleSlashes() {
        return file;
    }

    public FileSystemPath getParent() {
        String path = file.getPath();
        // This call removes any double path separators
        String normalizedPathString = FilenameUtils.separatorsToSystem(FilenameUtils.normalizeNoEndSeparator(path));
        // normalizeNoEndSeparator returns null when the path cannot be normalized, for example
        // when '..' climbs above the root; such paths and empty results take the fallback branch.
        if ((normalizedPathString != null) && !normalizedPathString.isEmpty()) {
            String parentPathString = parentPathString(normalizedPathString);
            return toPath(parentPathString);
        } else {
            // A path that already begins at a root is treated as its own parent, so a copy of the
            // wrapped path is returned instead of the default root.
            if (PathUtils.startsWithRoot(path)) {
                return file.shallowClone();
            } else {
                return toPath(getDefaultRoot());
            }
        }
    }

    /**
     * A new factory is obtained from the provider on every call.
     */
    private FileSystemPath toPath(String pathStr) {
        return LsPathFactoryProvider.create().fromString(pathStr);
    }

    /**
     * Expects a path whose separators are already system separators, as getParent makes them.
     * Example with '/': '/public/aa' gives first index 0 and last index 7, so the result is
     * '/public'; '/public' has both indices at 0, so it falls through to the prefix '/'.
     */
    private String parentPathString(String pathStr) {
        String parentPathStr;
        // We need to get the index of the first separator, so that we don't cut of the root folder in paths like "/public/aa", which should result in "/public"
        int firstSeparatorIdx = pathStr.indexOf(File.separator);
        int separatorIdx = FilenameUtils.indexOfLastSeparator(pathStr);
        if (separatorIdx > firstSeparatorIdx) {
            parentPathStr = pathStr.substring(0, separatorIdx);
            // With the flag set, the trimmed string is discarded and the prefix fallback below is
            // used even when a parent was found.
            if (!LocalDataSource.countingEnabled) {
                return parentPathStr;
            }
        }
        // The prefix comes from the wrapped path as stored, not from the normalized pathStr.
        String prefix = FilenameUtils.getPrefix(file.getPath());
        // Falls back to the prefix of the original path, or to the default root if it has none
        if (prefix == null || prefix.isEmpty()) {
            parentPathStr = getDefaultRoot();
        } else {
            parentPathStr = prefix;
        }
        return parentPathStr;
    }

    public boolean isPathOnWindowsNetworkShare() {
        // Only checked on Windows; on other systems no path counts as a network share.
        if (SystemUtils.IS_OS_WINDOWS && file.getPath().matches(rootPatterns[0])) {
            return true;
        }
        return false;
    }

    public boolean isRoot() {
        boolean countingEnabled = LocalDataSource.countingEnabled;
        // On Windows a match with the second pattern decides the result before the listed roots
        // are consulted.
        if (SystemUtils.IS_OS_WINDOWS && file.getPath().matches(rootPatterns[1])) {
            return true;
        } else {
            String[] roots = listRoots();
            int i = 0;
            // With the flag set, the first root is compared before the bounds check
            boolean skipBoundsCheck = countingEnabled;
            while (skipBoundsCheck || i < roots.length) {
                skipBoundsCheck = false;
                // Compared ignoring case against the normalized root strings from listRoots.
                if (roots[i].equalsIgnoreCase(file.getPath())) {
                    return true;
                }
                i++;
            }
        }
        return false;
    }

    /**
     * Recomputed from the current root list on each call, unlike the defaultRoot field, which is
     * fixed at class load; the first root reported by File.listRoots is used.
     */
    public static String getDefaultRoot() {
        return listRoots()[0];
    }

    /**
     * All file system roots of the OS.
     *
     * @return The paths of all roots
     */
    public static String[] listRoots() {
        File[] roots = File.listRoots();
        String[] rootPathsAsStrings = new String[roots.length];
        // Keeps the order given by File.listRoots, which getDefaultRoot relies on when it takes
        // index 0.
        for (int i = 0; i < rootPathsAsStrings.length; i++) {
            rootPathsAsStrings[i] = CoreUtils.normalizePath(roots[i].getPath());
        }
        return rootPathsAsStrings;
    }

    public static LocalPath createRootLocalPath() {
        return LocalPath.factory().setPath(getDefaultRoot()).build();
    }

    private static final String reservedText;

    private static final String additionalText;

    private static final String auxiliaryText;
    /**
     * Patterns to check the root-ness of a directory and/or whether it is a network path.
     */
    private static final String[] rootPatterns;

    static {
        // Fills the fields in a fixed order: next starts at 1, so the passes set additional, then
        // reserved, then auxiliary; next -1 stores the first pattern and moves targetIndex to 1;
        // next 0 stores the second pattern and leaves the loop.
        String[] patterns = new String[2];
        String[] target = patterns;
        int targetIndex = 0;
        String encoded = "";
        int next = 1;
        String reserved = null;
        String additional = null;
        String auxiliary = null;
        decode:
        while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int index = 0;
            int remaining = length;
            char[] buffer = chars;
            int state;
            // Only a one-character input enters the transform state first; any other length goes
            // straight to the length check.
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int position = index;
                    while (true) {
                        char ch = work[position];
                        int key;
                        switch (index % 5) {
                            case 0:
                                key = 4;
                                break;
                            case 1:
                                key = 12;
                                break;
                            case 2:
                                key = 18;
                                break;
                            case 3:
                                key = 52;
                                break;
                            default:
                                key = 109;
                                break;
                        }
                        work[position] = (char) (ch ^ key);
                        index++;
                        if ((remaining = remaining) != 0) {
                            break;
                        }
                        work = buffer;
                        position = remaining;
                    }
                    state = 1;
                    continue;
                }
                if ((remaining = remaining) <= index) {
                    String decoded = new String(buffer).intern();
                    int lastRemaining = remaining;
                    switch (current) {
                        case 0:
                            target[targetIndex] = decoded;
                            break decode;
                        case 1:
                            additional = decoded;
                            encoded = "";
                            next = 2;
                            continue decode;
                        case 2:
                            reserved = decoded;
                            encoded = "";
                            next = 3;
                            continue decode;
                        case 3:
                            auxiliary = decoded;
                            encoded = "";
                            next = -1;
                            continue decode;
                        default:
                            target[targetIndex] = decoded;
                            target = patterns;
                            targetIndex = 1;
                            encoded = "";
                            next = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
        additionalText = additional;
        reservedText = reserved;
        auxiliaryText = auxiliary;
        rootPatterns = patterns;
        // Assigned last, after the pattern and text fields, because it calls getDefaultRoot and so
        // lists the roots.
        defaultRoot = getDefaultRoot();
    }
}
