package com.lannevan.core.kernel.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Pattern;

/** Shared pattern cache reducing over-allocation of Pattern objects. */
public class PatternCache {

    private static final ConcurrentMap<String, Pattern> patterns = new ConcurrentHashMap<>();

    /**
     * Returns a Pattern compiled from the given regular expression string.
     *
     * @param regex regex expression to compile
     * @return the compiled Pattern associated with the given expression
     */
    public static Pattern compile(String regex) {
        return patterns.computeIfAbsent(regex, r -> Pattern.compile(regex));
    }
}
