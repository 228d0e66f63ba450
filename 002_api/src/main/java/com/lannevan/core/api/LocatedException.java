/*
 * Exception tied to a FileSystemPath2 that keeps the caller's text as its description, while the
 * message appends location details built from one of four decoded templates. The two resource
 * exceptions subclass it and pass in their own decoded texts as that description.
 */
package com.lannevan.core.api;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.model.FileSystemPath2;

import org.apache.commons.lang3.StringUtils;

public class LocatedException extends ApiException implements SourceAware {
    private static final long serialVersionUID = 1L;
    private final FileSystemPath2 source;
    private final String description;
    public static boolean traceEnabled = false;
    // message templates, stored in encoded form
    private static final String MESSAGES[] = {
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Reverses the stored encoding by XOR-ing each character with a key that repeats every five
     * positions; the static array calls it once per template when the class is initialized.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 117;
                    break;
            }
            // XOR with the same key twice restores a character, so this one routine both encodes
            // and decodes.
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Uses a two-argument template filled with path and data source when the path is not blank,
     * else a one-argument template with only the data source; source must be non-null because both
     * are read while building the message.
     */
    public LocatedException(FileSystemPath2 source, String _msg) {
        super(_msg + (StringUtils.isNotBlank(source.getPath()) ? String.format(MESSAGES[0], source.getPath(), source.getDataSource().toString()) : String.format(MESSAGES[1], source.getDataSource().toString())));
        // Runs only after the superclass message is built, so a null text is rejected here with
        // NullPointerException rather than earlier.
        Preconditions.checkNotNull(_msg);
        this.source = source;
        this.description = _msg;

    }

    public LocatedException(FileSystemPath2 source, String _msg, Throwable cause) {
        // Same path test as the other constructor, but drawing on templates 3 and 2, so messages
        // that carry a cause can read differently.
        super(_msg + (StringUtils.isNotBlank(source.getPath()) ? String.format(MESSAGES[3], source.getPath(), source.getDataSource().toString()) : String.format(MESSAGES[2], source.getDataSource().toString())), cause);
        Preconditions.checkNotNull(_msg);
        this.source = source;
        this.description = _msg;
    }

    @Override
    public FileSystemPath2 getSource() {
        return source;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
