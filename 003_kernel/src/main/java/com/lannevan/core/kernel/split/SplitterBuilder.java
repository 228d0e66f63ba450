/*
 * Holds an entry header and an optional TextConverter, compiles the header's delimiter in build,
 * and then passes itself to ChunkSplitter, which copies config, pattern and customizer through the
 * getters. The pattern stays null until build runs, and build sets it before constructing the
 * splitter. An empty delimiter or an invalid regex raises IllegalArgumentException, with messages
 * decoded when the class loads.
 */
package com.lannevan.core.kernel.split;

import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.parsing.TextConverter;
import com.lannevan.core.api.parsing.Splitter;

import java.util.Optional;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;

class SplitterBuilder {

    /**
     * Index 0 is used for an invalid regex and index 1 for an empty delimiter.
     */
    private static final String[] messages = {decode(""), decode("")};

    private final EntryHeader config;
    private final Optional<TextConverter> customizer;

    private Pattern pattern;

    SplitterBuilder(EntryHeader config) {
        this.config = config;
        this.customizer = Optional.empty();
    }

    SplitterBuilder(EntryHeader config, TextConverter customizer) {
        this.config = config;
        // Optional.of throws NullPointerException when customizer is null.
        this.customizer = Optional.of(customizer);
    }

    /**
     * Restores an obfuscated message literal.
     */
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys chosen by index modulo 5; the result is
        // interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    Splitter build() {
        this.pattern = buildPattern(config,customizer);

        return new ChunkSplitter(this);
    }

    private Pattern buildPattern(EntryHeader config, Optional<TextConverter> customizer){
        String delimiter = readDelimiter(config);

        // The converter rewrites the delimiter, so the compiled pattern matches the converted
        // form.
        if (customizer.isPresent()){
            delimiter = customizer.get().convert(delimiter);
        }

        return compile(delimiter);
    }

    private String readDelimiter(EntryHeader tailTask){
        // StringUtils.isEmpty rejects both null and "".
        if (StringUtils.isEmpty(tailTask.getSplitStrategy().getEntryDelimiter())){
            throw new IllegalArgumentException(messages[1]);
        }
        return tailTask.getSplitStrategy().getEntryDelimiter();
    }

    /**
     * @return compiled pattern
     */
    static Pattern compile(String expression){
        try {
            // The first compile only checks syntax; the returned pattern uses MULTILINE, so ^ and
            // $ match at line boundaries.
            Pattern.compile(expression);
            return Pattern.compile(expression, Pattern.MULTILINE);
        } catch (PatternSyntaxException e){
            throw new IllegalArgumentException(messages[0],e);
        }
    }

    EntryHeader getConfig() {
        return config;
    }

    Pattern getPattern() {
        return pattern;
    }

    Optional<TextConverter> getCustomizer() {
        return customizer;
    }
}
