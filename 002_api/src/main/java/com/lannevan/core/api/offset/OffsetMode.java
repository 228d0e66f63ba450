package com.lannevan.core.api.offset;

/**
 * Whether a search reports the byte offsets of the entries it finds.
 */
public enum OffsetMode {

    /** Offsets are reported. */
    DEFAULT,

    /** Offsets are left out (e.g. when the file encoding does not match). */
    DEFAULT_NO_OFFSETS;

    public boolean isDefault() {
        return this == DEFAULT;
    }
}
