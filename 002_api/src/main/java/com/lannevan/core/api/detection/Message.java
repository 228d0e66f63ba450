package com.lannevan.core.api.detection;

import com.lannevan.core.api.entry.log.Severity;

/**
 * A user-visible message collected while detecting the capabilities of a data source.
 */
public class Message {

    /**
     * The {@link Severity} levels used by subclasses.
     */
    public static final class Level {
        public static final Severity ERROR = Severity.ERROR;

        private Level() {
        }
    }

    private final Severity level;
    private final String text;

    public Message(final Severity level, final String text) {
        this.level = level;
        this.text = text;
    }

    /**
     * @return a new informational message with the given text
     */
    public static Message of(final String text) {
        return info(text);
    }

    /**
     * @return a new informational message with the given text
     */
    public static Message info(final String text) {
        return new Message(Severity.INFO, text);
    }

    public String getText() {
        return text;
    }

    public Severity getLevel() {
        return level;
    }
}
