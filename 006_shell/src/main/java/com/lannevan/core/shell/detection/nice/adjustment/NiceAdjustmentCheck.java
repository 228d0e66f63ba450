package com.lannevan.core.shell.detection.nice.adjustment;

import com.google.common.base.Optional;
import com.lannevan.core.shell.datasource.ShellDataSource;

public class NiceAdjustmentCheck {
    private static final String[] templates;
    private static final String TAG;
    public static final String LABEL;
    public static final String SUFFIX;
    private static final String PREFIX;

    private final int offset;
    private final int base;
    private final int current;
    private final int total;
    private Optional<String> message = Optional.absent();

    NiceAdjustmentCheck(int offset, int base, int current) {
        boolean enabled = AdjustmentException.enabled;
        this.offset = offset;
        this.base = base;
        this.current = current;
        this.total = base + offset;
        // The shared counter only advances while the exception flag is set
        if (enabled) {
            ShellDataSource.flagCounter++;
        }
    }

    Optional<String> validate() {
        if (isComplete()) {
            return message;
        }
        if (offset < 0) {
            throw new AdjustmentException(String.format(templates[1], describe()));
        }
        throw new AdjustmentException(String.format(templates[0], describe()));
    }

    private boolean isComplete() {
        if (current == total) {
            return true;
        }
        return checkSign();
    }

    private boolean checkSign() {
        if (offset > 0) {
            return checkPositive();
        }
        if (offset < 0) {
            return checkNegative();
        }
        throw new IllegalStateException(templates[2]);
    }

    private boolean checkPositive() {
        if (total <= 39) {
            if (total <= 19) {
                return false;
            }
            reportAbove(current);
            if (current == 19) {
                return true;
            }
            if (current == 20) {
                return true;
            }
        } else {
            reportAbove(current);
            if (current == 39) {
                return true;
            }
        }
        return false;
    }

    private void reportAbove(int current) {
        message = Optional.of(String.format(templates[3], base, offset, current));
    }

    private boolean checkNegative() {
        if (isZero()) {
            return false;
        }
        if (total < -20) {
            reportBelow(current);
            return current == -20;
        }
        if (total < 0) {
            reportBelow(current);
            return current == 0;
        }
        return false;
    }

    private boolean isZero() {
        return base == 0 && current == 0;
    }

    private void reportBelow(int current) {
        message = Optional.of(String.format(templates[4], base, offset, current));
    }

    private String describe() {
        int diff = difference(base, current);
        return String.format(templates[5], offset, diff);
    }

    static  int difference(int base, int current) {
        return current - base;
    }

    static {
        String[] strings = new String[6];
        PREFIX = decode("");
        LABEL = decode("");
        SUFFIX = decode("");
        TAG = decode("");
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        templates = strings;
    }

    // Strings are stored XOR-encoded with a rolling five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
