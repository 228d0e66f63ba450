package com.lannevan.core.kernel.split;

import com.lannevan.core.api.task.TailTask;
import com.lannevan.core.api.split.SplitCustomizer;
import com.lannevan.core.api.split.Splitter;

import java.util.Optional;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;

class SplitterBuilder {

    private static final String[] messages = {decode(""), decode("")};

    private final TailTask config;
    private final Optional<SplitCustomizer> customizer;

    private Pattern pattern;

    SplitterBuilder(TailTask config) {
        this.config = config;
        this.customizer = Optional.empty();
    }

    SplitterBuilder(TailTask config, SplitCustomizer customizer) {
        this.config = config;
        this.customizer = Optional.of(customizer);
    }

    /**
     * Restores an obfuscated message literal.
     */
    private static String decode(String encoded) {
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

        Splitter splitter = new ChunkSplitter(this);

        return splitter;
    }

    private Pattern buildPattern(TailTask config, Optional<SplitCustomizer> customizer){
        String delimiter = readDelimiter(config);

        if (customizer.isPresent()){
            delimiter = customizer.get().customizeDelimiter(delimiter);
        }

        return compile(delimiter);
    }

    private String readDelimiter(TailTask tailTask){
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
            Pattern.compile(expression);
            return Pattern.compile(expression, Pattern.MULTILINE);
        } catch (PatternSyntaxException e){
            throw new IllegalArgumentException(messages[0],e);
        }
    }

    TailTask getConfig() {
        return config;
    }

    Pattern getPattern() {
        return pattern;
    }

    Optional<SplitCustomizer> getCustomizer() {
        return customizer;
    }
}
