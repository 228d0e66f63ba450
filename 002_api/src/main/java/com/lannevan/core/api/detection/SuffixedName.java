package com.lannevan.core.api.detection;

public class SuffixedName {

    /**
     * EMPTY has a null base, but its getters never read base.
     */
    public static final SuffixedName EMPTY = new SuffixedName(null, true);
    private static final String UNUSED_TEXT = deobfuscate("");
    private static final String OTHER_UNUSED_TEXT = deobfuscate("");
    /**
     * Entries 2 and 3 feed getFullName and entries 0 and 1 feed getAltName, so the order of
     * entries matters.
     */
    private static final String[] TEXTS = {deobfuscate(""), deobfuscate(""), deobfuscate(""), deobfuscate("")};
    private final String base;
    private final boolean empty;

    private SuffixedName(final String base, final boolean empty) {
        this.base = base;
        this.empty = empty;
    }

    /**
     * of marks the name as non-empty even for a null base, so of(null).getFullName() yields "null"
     * followed by the suffix.
     */
    public static SuffixedName of(final String base) {
        return new SuffixedName(base, false);
    }

    public String getFullName() {
        if (empty) {
            return TEXTS[3];
        }
        return base + TEXTS[2];
    }

    public String getAltName() {
        if (empty) {
            return TEXTS[1];
        }
        return base + TEXTS[0];
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String deobfuscate(final String value) {
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(chars).intern();
    }

}
