/*
 * LocatedException whose description starts with one of four decoded templates chosen by which
 * arguments are given; an optional detail string is appended to the template, and LocatedException
 * then adds the location to the message.
 */
package com.lannevan.core.api;

import com.lannevan.core.api.model.FileSystemPath2;

public class ResourceAccessException extends LocatedException {
    private static final long serialVersionUID = 1L;
    // message templates, stored in encoded form
    private static final String MESSAGES[] = {
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Same XOR scheme as in LocatedException but with its own five repeating keys, so its stored
     * texts differ from the parent's.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Template index per constructor: none uses 0, detail uses 3, cause uses 1, and detail with
     * cause uses 2.
     */
    public ResourceAccessException(FileSystemPath2 source) {
        super(source, MESSAGES[0]);
    }

    /**
     * E.g. detail "timeout" makes the description template 3 followed directly by "timeout", with
     * no separator added; the message then gains LocatedException's location suffix.
     */
    public ResourceAccessException(FileSystemPath2 source, String detail) {
        super(source, MESSAGES[3] + detail);
    }

    public ResourceAccessException(FileSystemPath2 source, Throwable cause) {
        super(source, MESSAGES[1], cause);
    }

    public ResourceAccessException(FileSystemPath2 source, String detail, Throwable cause) {
        super(source, MESSAGES[2] + detail, cause);
    }
}
