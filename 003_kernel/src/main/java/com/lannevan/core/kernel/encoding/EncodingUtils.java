package com.lannevan.core.kernel.encoding;

import com.lannevan.core.api.model.AbstractDataPath;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;

/**
 * Encoding helpers.
 */
public final class EncodingUtils {

    private EncodingUtils() {
    }

    /**
     * @return the default encoding of data paths if this JVM supports it, else the JVM's default charset
     */
    public static String getDefaultEncoding() {
        String encoding = AbstractDataPath.DEFAULT_ENCODING;
        try {
            if (encoding != null && Charset.isSupported(encoding)) {
                return encoding;
            }
        } catch (IllegalCharsetNameException e) {
            // not a usable name: fall back below
        }
        return Charset.defaultCharset().name();
    }
}
