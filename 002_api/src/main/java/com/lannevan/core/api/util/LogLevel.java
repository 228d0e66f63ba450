package com.lannevan.core.api.util;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.m.a.LogLevelCategory;
import com.lannevan.core.api.m.a.LogLevelType;

import java.util.Optional;

/**
 * Representation of a log message level. A log level consists of an optional name, a category, an image and a non-negative integer index, taken from a {@link LogLevelType}.
 */
public final class LogLevel implements Comparable<LogLevel> {
    /**
     * The default name.
     */
    public static final String DEFAULT_NAME = "";

    /**
     * The default index indicates the absence of a level
     */
    static final int UNSET_INDEX = -1;

    /**
     * The default category for a level without a name
     */
    private static final LogLevelCategory DEFAULT_CATEGORY;

    static {
        DEFAULT_CATEGORY = new LogLevelCategory();
        DEFAULT_CATEGORY.setName(DEFAULT_NAME);
    }

    /**
     * The name, empty for the default level
     */
    private final Optional<String> name;

    /**
     * The category
     */
    private final LogLevelCategory category;

    /**
     * The image for the name
     */
    private final String image;

    /**
     * The index that orders the levels
     */
    private final int level;

    LogLevel() {
        name = Optional.empty();
        category = DEFAULT_CATEGORY;
        image = null;
        level = UNSET_INDEX;
    }

    /**
     * Creates a new {@code LogLevel} with the componentwise values of the specified type, and an index.
     * 
     * @param type the log level type establishing name, image and category
     * @param index the integer that determines the order of this level against others
     */
    public LogLevel(LogLevelType type, int index) {
        Preconditions.checkArgument(index >= 0);

        name = Optional.of(type.getName());
        category = type.getParent();
        image = type.getImage();
        level = index;
    }

    /**
     * Returns the name; if the {@code LogLevel} is the default, i.e. non-assigned, the name is empty.
     */
    public Optional<String> getOptionalName() {
        return name;
    }

    /**
     * Returns the effective name or the empty string, if there is none.
     * 
     * @see #getOptionalName()
     */
    public String getNameOrEmpty() {
        return getOptionalName().orElse(DEFAULT_NAME);
    }

    /**
     * Returns the effective name or a default label, if no name was specified.
     * 
     * @see #getOptionalName()
     */
    public String getNameOrDefault() {
        return getOptionalName().orElse(defaultLabel);
    }

    static { /* decodes the XOR-encoded default label */
        char[] chars = "".toCharArray();
        for (int i = 0, length = chars.length; i < length; chars[i] ^= "I&CRf".charAt(i++ % 5));
        defaultLabel = new String(chars).intern();
    }

    private static final String defaultLabel;

    /**
     * Returns the category or a default
     */
    public LogLevelCategory getCategory() {
        return category;
    }

    /**
     * Returns the image, or {@code null} for the default level
     */
    public String getImage() {
        return image;
    }

    /**
     * Returns the index of this level
     */
    public int getLevel() {
        return level;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        LogLevel other = (LogLevel) obj;

        if (name.isPresent() != other.name.isPresent()) {
            return false;
        }

        if (name.isPresent() && !this.name.equals(other.name)) {
            return false;
        }

        return true;
    }

    @Override
    public int compareTo(LogLevel o) {
        return getLevel() - o.getLevel();
    }
}
