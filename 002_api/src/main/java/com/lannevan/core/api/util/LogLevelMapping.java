package com.lannevan.core.api.util;

import com.lannevan.core.api.m.a.LogLevelConfiguration;
import com.lannevan.core.api.m.a.LogLevelType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Maps log level types onto integer indices and vice versa.
 */
public class LogLevelMapping {
    private final LinkedHashSet<LogLevelType> types;

    private final Map<LogLevelType, Integer> indexByType;

    private final Map<Integer, LogLevelType> typeByIndex;

    private final boolean allCharsPatternAllowed;

    private final boolean nonAlphanumericallyDelimited;

    /**
     * Creates a new {@code LogLevelMapping} from the specified parameters.
     * 
     * @param types the ordered set of log level types
     * @param indexByType the index of each type
     * @param typeByIndex the inverse of {@code indexByType}
     * @param allCharsPatternAllowed whether the configuration allows all characters in patterns
     * @param nonAlphanumericallyDelimited whether patterns are non-alphanumerically delimited
     * 
     * @see #create
     */
    private LogLevelMapping(LinkedHashSet<LogLevelType> types, Map<LogLevelType, Integer> indexByType, Map<Integer, LogLevelType> typeByIndex, boolean allCharsPatternAllowed, boolean nonAlphanumericallyDelimited) {
        this.types = types;
        this.indexByType = indexByType;
        this.typeByIndex = typeByIndex;
        this.allCharsPatternAllowed = allCharsPatternAllowed;
        this.nonAlphanumericallyDelimited = nonAlphanumericallyDelimited;
    }

    /**
     * Establishes a log level mapping from the specified configuration.
     */
    public static LogLevelMapping create(LogLevelConfiguration config) {
        LinkedHashSet<LogLevelType> types = new LinkedHashSet<>(config.getLogLevelTypes());
        Map<LogLevelType, Integer> indexByType = buildIndexMap(types);
        Map<Integer, LogLevelType> typeByIndex = invertIndex(indexByType);

        return new LogLevelMapping(types, indexByType, typeByIndex, config.isAllCharsPatternAllowed(), config.isPatternsNonAlphanumericallyDelimited());
    }

    /**
     * Maps the types in reverse order onto ascending indices starting at 0, i.e. {@code {t0:0, t1:1, t2:2}} for the list {@code [t2, t1, t0]}.
     */
    private static Map<LogLevelType, Integer> buildIndexMap(LinkedHashSet<LogLevelType> types) {
        Map<LogLevelType, Integer> indexByType = new HashMap<>();

        int i = 0;
        for (LogLevelType v : reversed(types)) {
            indexByType.put(v, i++);
        }

        return indexByType;
    }

    private static Map<Integer, LogLevelType> invertIndex(Map<LogLevelType, Integer> indexByType) {
        return indexByType.entrySet().stream().collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));
    }

    private static List<LogLevelType> reversed(LinkedHashSet<LogLevelType> types) {
        List<LogLevelType> reversed = new ArrayList<>(types);
        Collections.reverse(reversed);

        return reversed;
    }

    /**
     * Returns the read-only set of log level types.
     */
    public Set<LogLevelType> getTypes() {
        return Collections.unmodifiableSet(types);
    }

    /**
     * Returns true, if the configuration allows all characters in patterns.
     */
    public boolean isAllCharsPatternAllowed() {
        return allCharsPatternAllowed;
    }

    /**
     * Indicates if the pattern of this mapping needs to be non-alphanumerically delimited.
     */
    public boolean isPatternsNonAlphanumericallyDelimited() {
        return nonAlphanumericallyDelimited;
    }

    /**
     * Returns a log level corresponding to the specified type.
     * 
     * @throws IllegalArgumentException if the type is invalid
     */
    public LogLevel getLevelByType(LogLevelType type) {
        if (types.contains(type)) {
            return new LogLevel(type, indexByType.get(type));
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns a log level whose index corresponds to the specified non-negative index. The index {@code -1} returns the default level.
     * 
     * @throws IllegalArgumentException if no level with the specified index exists
     * @see #createDefaultLevel()
     */
    public LogLevel getLevelByIndex(Integer index) {
        if (typeByIndex.containsKey(index)) {
            return new LogLevel(typeByIndex.get(index), index.intValue());
        }
        if (LogLevel.UNSET_INDEX == index) {
            return createDefaultLevel();
        }

        throw new IllegalArgumentException(String.format(invalidIndexFormat, index));
    }

    /**
     * Returns a new default level without a name.
     */
    public LogLevel createDefaultLevel() {
        return new LogLevel();
    }

    private static final String invalidIndexFormat;

    static { /* decodes the XOR-encoded message format */
        char[] chars = "".toCharArray();
        for (int i = 0, length = chars.length; i < length; chars[i] ^= "`Wj9Q".charAt(i++ % 5));
        invalidIndexFormat = new String(chars).intern();
    }
}
