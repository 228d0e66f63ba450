/*
 * LocatedException whose description is one of three decoded templates: index 0 with no extra
 * argument, 1 with a cause, 2 followed by a detail string. LocatedException then appends the path
 * and data source details to the message.
 */
package com.lannevan.core.api;

import com.lannevan.core.api.model.FileSystemPath2;

public class ResourceNotFoundException extends LocatedException {
    private static final long serialVersionUID = 1L;
    // message templates, stored in encoded form
    private static final String MESSAGES[] = {
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * XORs each character with one of five keys cycling by index modulo five, then interns the
     * result; applying it twice returns the input.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public ResourceNotFoundException(FileSystemPath2 source) {
        super(source, MESSAGES[0]);
    }

    /**
     * The detail is appended directly after template 2, with no separator added here.
     */
    public ResourceNotFoundException(FileSystemPath2 source, String detail) {
        super(source, MESSAGES[2] + detail);
    }

    public ResourceNotFoundException(FileSystemPath2 source, Throwable cause) {
        super(source, MESSAGES[1], cause);
    }
}
