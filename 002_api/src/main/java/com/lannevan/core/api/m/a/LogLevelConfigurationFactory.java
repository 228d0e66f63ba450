/*
 * Builds the stock log level configurations from fixed name tables decoded when the class loads.
 * createDefaultConfiguration names the configuration after the current locale and creates one
 * category per CATEGORY_NAMES entry. It colors some of these categories and fills each with types
 * whose patterns come from log4j and java.util.logging level names. createEmptyConfiguration
 * creates the same colored categories with no types and keeps the empty default name. Categories
 * are handed over through setCategories, so their parent links are set only when the
 * configuration's getters walk them.
 */
package com.lannevan.core.api.m.a;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;

/**
 * Factory for commonly used log level configurations.
 * 
 */
public final class LogLevelConfigurationFactory {

    private static final String[] CATEGORY_NAMES;

    private static final String DEFAULT_NAME;

    private static final String SECONDARY_NAME;

    private static final String[] TYPE_NAMES;

    // the texts are stored encoded and decoded once when the class is loaded
    static {
        SECONDARY_NAME = decode("");
        DEFAULT_NAME = decode("");
        TYPE_NAMES = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode("")
        };
        CATEGORY_NAMES = new String[] {
                decode(""), decode(""), decode("")
        };
    }

    private LogLevelConfigurationFactory() {
    }

    /**
     * Holder class idiom: the instance is created on first call, and JVM class initialization
     * makes that creation run once, even across threads.
     */
    public static LogLevelConfigurationFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public LogLevelConfiguration createDefaultConfiguration() {
        final LogLevelConfiguration logLevelConfig = new LogLevelConfiguration();
        logLevelConfig.setName(localizedLanguageName());
        logLevelConfig.setCategories(
                Arrays.stream(CATEGORY_NAMES).map(this::createCategory).collect(Collectors.toList()));
        return logLevelConfig;
    }

    public LogLevelConfiguration createEmptyConfiguration() {
        final LogLevelConfiguration logLevelConfig = new LogLevelConfiguration();
        logLevelConfig.setCategories(
                Arrays.stream(CATEGORY_NAMES).map(this::createCategoryWithColor).collect(Collectors.toList()));
        return logLevelConfig;
    }

    private String localizedLanguageName() {
        // Starts with the display name of English in the default display locale. For a non-English
        // default locale it appends entry 4 of TYPE_NAMES and that locale's own display language.
        // With a German default locale this gives Englisch, then entry 4, then Deutsch.
        String languageName = StringUtils.capitalize(Locale.ENGLISH.getDisplayLanguage());
        if (!Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            languageName += (TYPE_NAMES[4] + StringUtils.capitalize(Locale.getDefault().getDisplayLanguage()));
        }
        return languageName;
    }

    private LogLevelCategory createCategory(final String name) {
        final LogLevelCategory category = createCategoryWithColor(name);
        category.setTypes(createTypes(category));
        return category;
    }

    private LogLevelCategory createCategoryWithColor(final String name) {
        final LogLevelCategory category = new LogLevelCategory();
        category.setName(name);
        // Only names equal to entry 3 or entry 1 of TYPE_NAMES get a background color, taken from
        // entry 2 and entry 0 respectively. Any other name keeps a null color.
        if (name.equals(TYPE_NAMES[3])) {
            category.setBgColor(TYPE_NAMES[2]);
            return category;
        }
        if (name.equals(TYPE_NAMES[1])) {
            category.setBgColor(TYPE_NAMES[0]);
        }
        return category;
    }

    private List<LogLevelType> createTypes(LogLevelCategory category) {
        List<LogLevelType> types = new ArrayList<>();
        final String name = category.getName();
        // the two matching categories get a single type each, every other category gets the remaining types
        switch (name.hashCode()) {
        case 2656902:
            if (name.equals(TYPE_NAMES[7])) {
                types.add(new LogLevelType(TYPE_NAMES[13], category, TYPE_NAMES[16], warnPatterns()));
                return types;
            }
            break;
        case 66247144:
            if (name.equals(TYPE_NAMES[12])) {
                types.add(new LogLevelType(TYPE_NAMES[11], category, TYPE_NAMES[9], fatalPatterns()));
                return types;
            }
            break;
        default:
            break;
        }
        types.add(new LogLevelType(TYPE_NAMES[5], category, TYPE_NAMES[14], infoPatterns()));
        types.add(new LogLevelType(TYPE_NAMES[6], category, TYPE_NAMES[15], configPatterns()));
        types.add(new LogLevelType(TYPE_NAMES[8], category, TYPE_NAMES[18], debugPatterns()));
        types.add(new LogLevelType(TYPE_NAMES[10], category, TYPE_NAMES[17], tracePatterns()));
        return types;
    }

    private List<LogLevelPattern> fatalPatterns() {
        // Puts log4j FATAL and ERROR together with java.util.logging SEVERE, in plain and
        // localized form, into the patterns of one type.
        return createPatterns(
                Level.FATAL.toString(),
                Level.ERROR.toString(),
                java.util.logging.Level.SEVERE.getName(),
                java.util.logging.Level.SEVERE.getLocalizedName(), TYPE_NAMES[19]);
    }

    private List<LogLevelPattern> warnPatterns() {
        return createPatterns(
                Level.WARN.toString(),
                java.util.logging.Level.WARNING.getName(),
                java.util.logging.Level.WARNING.getLocalizedName());
    }

    private List<LogLevelPattern> infoPatterns() {
        return createPatterns(Level.INFO.toString(),
                java.util.logging.Level.INFO.getName(),
                java.util.logging.Level.INFO.getLocalizedName());
    }

    private List<LogLevelPattern> configPatterns() {
        return createPatterns(java.util.logging.Level.CONFIG.getName(),
                java.util.logging.Level.CONFIG.getLocalizedName());
    }

    private List<LogLevelPattern> debugPatterns() {
        return createPatterns(Level.DEBUG.toString());
    }

    private List<LogLevelPattern> tracePatterns() {
        // Groups log4j TRACE with java.util.logging FINE, in plain and localized form.
        return createPatterns(Level.TRACE.toString(),
                java.util.logging.Level.FINE.getName(),
                java.util.logging.Level.FINE.getLocalizedName());
    }

    private List<LogLevelPattern> createPatterns(final String... patterns) {
        // distinct drops repeated texts and keeps first-occurrence order. This matters when a
        // java.util.logging localized name equals its plain name, as under an English locale:
        // WARN, WARNING, WARNING yields two patterns.
        return Stream.of(patterns)
                .distinct()
                .map(LogLevelPattern::new)
                .collect(Collectors.toList());
    }

    private static String decode(final String encoded) {
        // Uses the same per-character XOR as LogLevelCategory, with the key chosen by index modulo
        // 5, but with a different cycle of keys. The result is interned.
        final char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
            case 0:
                key = 73;
                break;
            case 1:
                key = 119;
                break;
            case 2:
                key = 23;
                break;
            case 3:
                key = 59;
                break;
            default:
                key = 2;
                break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    private static final class InstanceHolder {

        static final LogLevelConfigurationFactory INSTANCE = new LogLevelConfigurationFactory();
    }
}
