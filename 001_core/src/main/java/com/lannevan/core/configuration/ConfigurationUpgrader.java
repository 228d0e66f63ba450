/*
 * Migrates a configuration in place when its major version is below 3 or cannot be parsed. Data
 * paths get a default split strategy where none is set. Pattern column delimiters have five table
 * token names rewritten to predefined token names. Path strings are normalized only when the
 * version parsed to a number below 3. The version is read through getVersion and never updated
 * here, so the steps can be run again on the same object.
 */
package com.lannevan.core.configuration;

import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.support.CoreUtils;
import com.lannevan.core.kernel.entry.column.ColumnConversionToken;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

class ConfigurationUpgrader {

    /**
     * Sentinel from parseVersion. Because it is below 3, needsUpgrade treats an unparseable
     * version as old.
     */
    private static final int INVALID_VERSION = -1;

    /**
     * Six entries: 0 to 4 are the delimiter token names that replaceDelimiterTokens looks for, and
     * 5 is the pattern a trimmed version must match.
     */
    private static final String[] TOKEN_NAMES;

    // Decodes the string table with a repeating five-value XOR key
    static {
        String[] strings = new String[6];
        String[] target = strings;
        int index = 0;
        String encoded = "";
        int next = -1;
        // Same scheme as the message table, over six slots. The default branch stores entry 0;
        // cases 0 to 3 store entries 1 to 4, each setting up the next slot; case 4 stores entry 5
        // and publishes the table.
        decode: while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int offset = position;
                    while (true) {
                        char ch = work[offset];
                        int key;
                        switch (position % 5) {
                            case 0:
                                key = 44;
                                break;
                            case 1:
                                key = 96;
                                break;
                            case 2:
                                key = 96;
                                break;
                            case 3:
                                key = 85;
                                break;
                            default:
                                key = 110;
                                break;
                        }
                        work[offset] = (char) (ch ^ key);
                        position++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        offset = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= position) {
                    String decoded = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[index] = decoded;
                            target = strings;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue decode;
                        case 1:
                            target[index] = decoded;
                            target = strings;
                            index = 3;
                            encoded = "";
                            next = 2;
                            continue decode;
                        case 2:
                            target[index] = decoded;
                            target = strings;
                            index = 4;
                            encoded = "";
                            next = 3;
                            continue decode;
                        case 3:
                            target[index] = decoded;
                            target = strings;
                            index = 5;
                            encoded = "";
                            next = 4;
                            continue decode;
                        case 4:
                            target[index] = decoded;
                            TOKEN_NAMES = strings;
                            break decode;
                        default:
                            target[index] = decoded;
                            target = strings;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
    }

    private ConfigurationUpgrader() {
    }

    /**
     * Upgrade the configuration in place
     */
    static void upgrade(Configuration conf) {
        new ConfigurationUpgrader().migrate(conf);
    }

    private void migrate(Configuration conf) {
        // All three steps run before anything touches the version, which normalizeDataPaths relies
        // on when it reparses it.
        if (needsUpgrade(conf, 3)) {
            assignDefaultSplitStrategies(conf);
            convertPatternDelimiters(conf);
            normalizeDataPaths(conf);
        }
    }

    private boolean needsUpgrade(Configuration conf, int requiredVersion) {
        int confVersion = parseVersion(conf.getVersion());
        return (confVersion < requiredVersion);
    }

    private void assignDefaultSplitStrategies(Configuration conf) {
        // The loop runs over a copied set, but the elements are the stored descriptors, so
        // setStrategy changes the configuration itself.
        for (FileSystemPath2 desc: conf.getAllDataPathDescriptors()) {
            if (desc.getStrategy() == null) {
                desc.setStrategy(SplitStrategy.NULL_SPLIT_STRATEGY);
            }
        }
    }

    @SuppressWarnings("PMD.AvoidReassigningLoopVariables")
    private void convertPatternDelimiters(Configuration conf) {
        for (FileSystemPath2 desc: conf.getAllDataPathDescriptors()) {
            SplitStrategy s = desc.getStrategy();
            // Only PATTERN delimiters hold token names; descriptors with other delimiter types or
            // with no strategy are left alone.
            if (s != null && s.getColumnDelimiterType() == SplitStrategy.ColumnDelimiterType.PATTERN) {
                String delimiter = s.getColumnDelimiter();
                replaceDelimiterTokens(desc, s, delimiter);
            }
        }
    }

    @SuppressWarnings("PMD.AvoidReassigningLoopVariables")
    private void replaceDelimiterTokens(FileSystemPath2 desc, SplitStrategy s, String delimiter) {
        // A blank delimiter is left unchanged. Replacements run in the order shown, so each works
        // on the previous one's output.
        if (StringUtils.isNotBlank(delimiter)) {
            delimiter = delimiter.replace(TOKEN_NAMES[0], ColumnConversionToken.PredefinedToken.ENGINE_NAME.name());
            delimiter = delimiter.replace(TOKEN_NAMES[4], ColumnConversionToken.PredefinedToken.CATEGORY.name());
            delimiter = delimiter.replace(TOKEN_NAMES[1], ColumnConversionToken.PredefinedToken.MESSAGE_CODE.name());
            delimiter = delimiter.replace(TOKEN_NAMES[3], ColumnConversionToken.PredefinedToken.JOB_ID.name());
            delimiter = delimiter.replace(TOKEN_NAMES[2], ColumnConversionToken.PredefinedToken.LOG_ACTIVITY.name());
            // A new strategy is built from a copy instead of changing s, and is then set on the
            // descriptor.
            SplitStrategy newStrategy = SplitStrategy.factory().copyOf(s).columnDelimiter(delimiter).build();
            desc.setStrategy(newStrategy);
        }
    }

    @SuppressWarnings("PMD.AvoidReassigningLoopVariables")
    private void normalizeDataPaths(Configuration conf) {
        int version = parseVersion(conf.getVersion());
        // Runs only for parseable versions below 3; both -1 and 3 or higher return early.
        if (version == INVALID_VERSION || version >= 3) {
            return;
        }
        // The snapshot is taken before the field is replaced, so the loop reads the old
        // descriptors while the new set is filled with normalized shallow clones.
        Set<FileSystemPath2> paths = conf.getAllDataPathDescriptors();
        conf.dataPaths = new HashSet<>();
        for (FileSystemPath2 path: paths) {
            String normalizedPath = CoreUtils.normalizePath(path.getPath());
            FileSystemPath2 clone = path.shallowClone(normalizedPath);
            conf.dataPaths.add(clone);
        }
    }

    private int parseVersion(String version) {
        int result = INVALID_VERSION;
        String trimmedVersion;
        // The version is trimmed before matching, so surrounding whitespace is accepted; a blank
        // or non-matching version gives -1.
        if (StringUtils.isNotBlank(version)
                && (trimmedVersion = version.trim()).matches(TOKEN_NAMES[5])) {
            result = parseMajorVersion(trimmedVersion);
        }
        return result;
    }

    private int parseMajorVersion(String version) {
        int result = INVALID_VERSION;
        // Takes the text before the first '.', so "2.5" gives "2" and then 2. A non-numeric prefix
        // is caught below and gives -1.
        String majorVersion = version.substring(0, version.indexOf("."));
        try {
            result = Integer.parseInt(majorVersion);
        } catch (NumberFormatException e) {
            result = INVALID_VERSION;
        }
        return result;
    }

}
