package com.lannevan.core.api.filter.text;

import com.lannevan.core.api.filter.text.regex.RegexFilter;
import com.lannevan.core.api.h.a.b.WildcardFilter;

public interface PatternFilterVisitor {
    /**
     * Visit a wildcard filter
     * @param wildcardFilter filter visited by this visitor
     */
    void visitWildcard(WildcardFilter wildcardFilter);

    /**
     * Visit a regex filter
     * @param regexFilter filter visited by this visitor
     */
    void visitRegex(RegexFilter regexFilter);
}
