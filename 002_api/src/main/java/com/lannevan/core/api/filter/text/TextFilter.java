package com.lannevan.core.api.filter.text;

import com.lannevan.core.api.h.AbstractFilter;
import com.lannevan.core.api.h.FilterVisitor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import org.apache.commons.lang3.tuple.Pair;

/**
 * A Filter that takes a pattern (eg. regular expression) might also be called "text" in every day speech, hence this
 * name.
 */
public abstract class TextFilter extends AbstractFilter {

    @XmlElement(name = "entry")
    protected final String pattern;
    @XmlAttribute
    protected final boolean caseSensitive;

    protected TextFilter() {
        pattern = null;
        caseSensitive = false;
    }

    protected TextFilter(String pattern) {
        this(pattern, false);
    }

    protected TextFilter(String pattern, boolean caseSensitive) {
        this.pattern = pattern;
        this.caseSensitive = caseSensitive;
    }

    /**
     * Get the pattern used when filtering according to a filter which needs a pattern
     * @return pattern used during the filtering process according to a specific criteria
     */
    public String getPattern() {
        return pattern;
    }

    /**
     * Determine if the text filter used is case sensitive or not case sensitive.
     * @return true if the text filter is case sensitive
     */
    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /**
     * Return the pattern "type"/name that this filter represents.
     * Can be called before initialize.
     * @return a string used as a description of the filter used
     */
    public String getPatternType() {
        return getClass().getSimpleName();
    }

    /**
     * Compile a Pattern with a String being the criteria used during the filtering process
     * @param regexPattern pattern used when filtering
     * @return compiled regular expression pattern used when filtering
     */
    protected Pattern compileRegex(String regexPattern) {
        int flags = Pattern.DOTALL;
        if (!caseSensitive) {
            flags |= Pattern.CASE_INSENSITIVE;
        }
        return Pattern.compile(regexPattern, flags);
    }

    @Override
    public boolean isEmpty() {
        ensureIsInitialized();
        return pattern.isEmpty();
    }

    /**
     * Accept the appropriate visit method invocation on the patternFilterVisitor
     * @param patternFilterVisitor visitor that visits the correct visit method
     */
    public abstract void accept(PatternFilterVisitor patternFilterVisitor);

    @Override
    public void accept(FilterVisitor filterVisitor) {
        filterVisitor.visitText(this);
    }

    /**
     * Find all regions of the text that match the pattern of this filter
     * @param text text where pattern matching regions are located
     * @return collection of a pairs with the start and end positions of the matching regions in the given text
     */
    public List<Pair<Integer, Integer>> findMatchingRegions(String text) {
        ensureIsInitialized();
        List<Pair<Integer, Integer>> regions = new ArrayList<>();
        if (text.isEmpty())
            return regions;
        if (pattern.isEmpty()) {
            regions.add(Pair.of(0, text.length()));
            return regions;
        }
        return findAllMatchingRegions(text);
    }
    /**
     * Find all regions that match the pattern of this filter.
     * In this context the term "region" describes the start and end position in a text which matches the pattern of this filter.
     */
    private List<Pair<Integer, Integer>> findAllMatchingRegions(String text) {
        List<Pair<Integer, Integer>> regions = new ArrayList<>();
        Matcher matcher = getFindRegionsMatcher(text);
        while (matcher.find()) {
            //don't add empty matches (they don't have a size and don't need highlighting)
            if (matcher.start() < matcher.end()) {
                regions.add(Pair.of(matcher.start(), matcher.end()));
            }
        }
        return regions;
    }

    /**
     * This matcher is used in the "findMatchingRegions" method and it should be the same matcher that is used in the matches() method
     * but with fewer conditions and without match failing edge cases.
     * Range: All possible matches that makes sense to highlight.
     *
     * @param text text in which the matching regions are searched
     */
    protected abstract Matcher getFindRegionsMatcher(String text);
}
