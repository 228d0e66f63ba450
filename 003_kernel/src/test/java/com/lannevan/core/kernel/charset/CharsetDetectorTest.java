package com.lannevan.core.kernel.charset;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * Charset detection on a single-byte text. (UTF-8 and ASCII input need the UTF-8 recogniser's hidden name, see
 * the README.)
 */
public class CharsetDetectorTest {

    @Test
    public void latinOneTextIsDetectedAsASingleByteCharset() throws Exception {
        byte[] text = "2024-03-05 14:22:01 Größe der Datei überschritten, Änderung abgelehnt\n"
                .getBytes(StandardCharsets.ISO_8859_1);
        String detected = new CharsetDetector(Optional.empty()).detect(text);
        assertTrue(detected, Arrays.asList("ISO-8859-1", "windows-1252").contains(detected));
    }
}
