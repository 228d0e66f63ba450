package com.lannevan.core.kernel.datepattern;

import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.datepattern.LocaleSets;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.kernel.datepattern.normalize.RewriteChain;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class TextDetector {

    private static final String FIRST_EXTRA_LANGUAGE = decode("\u0016D");
    private static final String SECOND_EXTRA_LANGUAGE = decode("\u0003[");

    private final Locale[] defaultLocales = new Locale[]{Locale.UK, Locale.US, Locale.GERMAN, Locale.FRENCH, Locale.ITALIAN, new Locale(FIRST_EXTRA_LANGUAGE), new Locale(SECOND_EXTRA_LANGUAGE)};

    private final boolean normalizeInput;
    private final DataSource hints;

    /**
     * Unmasks a stored string constant (characters are XOR-ed with a repeating five value key)
     *
     * @param value masked string
     * @return unmasked interned string
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Creates new instance of text detection engine
     */
    public TextDetector() {
        this(true, null);
    }

    /**
     * Creates new instance of text detection engine
     *
     * @param normalize indicates if the engine should execute normalization rules
     * @param hints     additional hints
     */
    public TextDetector(boolean normalize, DataSource hints) {
        this.normalizeInput = normalize;
        this.hints = hints;
    }

    /**
     * Retrieves list of locales that should be used in text detection process
     *
     * @return list of locales that should be used in text detection process
     */
    private Set<Locale> candidateLocales() {
        Set<Locale> locales = new LinkedHashSet<>();

        Locale locale = Locale.getDefault();

        if (hints != null) {
            DetectionResult result = hints.getDetectionResult();
            if (result != null && result.locale != null) {
                locale = result.locale;
            }
        }

        locales.add(locale);
        locales.addAll(Arrays.asList(defaultLocales));

        return locales;
    }

    /**
     * Detects texts in provided text
     *
     * @param text text buffer to detect text from
     * @return text pattern occurrence with highest probability
     */
    public DetectedPattern detect(String text) {
        return detectIn(text, candidateLocales());
    }

    /**
     * Detects texts in provided text
     *
     * @param text    text buffer to detect text from
     * @param locales locale set used for the detection process
     * @return text pattern occurrence with highest probability
     */
    private DetectedPattern detectIn(String text, Set<Locale> locales) {
        DatePatternGenerator detector = new DatePatternGenerator();


        String source = text;
        if (normalizeInput) {
            source = RewriteChain.rewrite(text);
        }

        Collection<DetectionCandidate> result = detector.collectPatterns(source, LocaleSets.toLocaleArray(locales));
        return result.iterator().next().toEntry();
    }

    /**
     * Finds pattern occurrence with the highest probability
     *
     * @param text text to analyze
     * @return best match for provided text
     */
    public DetectedPattern analyze(String text) {
        return analyzeIn(text, candidateLocales());
    }

    /**
     * Finds pattern occurrence with the highest probability
     *
     * @param text    text to analyze
     * @param locales locale set used for the detection process
     * @return best match for provided text
     */
    private DetectedPattern analyzeIn(String text, Set<Locale> locales) {
        DatePatternGenerator detector = new DatePatternGenerator();
        return detector.parse(text, locales, normalizeInput);
    }

    /**
     * Lookup date pattern in provided text
     *
     * @param text searched text
     * @return date pattern (if matching pattern found) or empty pattern
     */
    public DetectedPattern lookup(String text) {
        return lookupIn(text, candidateLocales());
    }

    /**
     * Lookup date pattern in provided text
     *
     * @param text    searched text
     * @param locales locale set used for the detection process
     * @return date pattern (if matching pattern found) or empty pattern
     */
    public DetectedPattern lookupIn(String text, Set<Locale> locales) {
        DatePatternGenerator detector = new DatePatternGenerator();
        return detector.parseBest(text, locales, normalizeInput);
    }
}
