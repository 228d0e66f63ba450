/*
 * Scores how likely a byte buffer is UTF-8 text. match checks for a leading EF BB BF byte order
 * mark, walks the bytes counting complete multi-byte sequences and malformed ones, then maps the
 * BOM and the two counts to a confidence. A confidence of zero is returned as null rather than as
 * a match. getName returns the tag that decode computes once, when the class loads. Control flow
 * in match also depends on the shared CharsetMatch.flag, which it reads at entry.
 */
package com.lannevan.core.kernel.charset2;

import com.lannevan.core.kernel.task.AbstractTask;

/**
 * This class matches UTF-8 encoded input.
 */
class Utf8Detector extends CharsetRecognizer {

    private static final String tag = decode("");

    /**
     * Unmasks a stored string by XOR with a repeating five-value key.
     */
    private static String decode(String masked) {
        // Each char is XORed with a key picked by its index mod 5, so the five keys repeat along
        // the string.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets every caller share one String instance for the tag.
        return new String(chars).intern();
    }

    @Override
    String getName() {
        return tag;
    }

    /**
     * Test the match of UTF-8 against the byte data.
     */
    @Override
    CharsetMatch match(ByteInput input) {
        boolean flag = CharsetMatch.flag;
        int hasBOM = 0;
        int numValid = 0;
        int numInvalid = 0;
        byte[] byteData = input.data;

        // The length test must come before indexing. Masking with 0xFF is needed because Java
        // bytes are signed.
        if ((input.length >= 3) && (0xEF == (0xFF & byteData[0]))
                                && (0xBB == (0xFF & byteData[1]))
                                && (0xBF == (0xFF & byteData[2]))) {
            hasBOM = 1;
        }

        int j = 0;
        boolean skipBoundCheck;
        if (flag) {
            AbstractTask.flag = !AbstractTask.flag;
            skipBoundCheck = true;
        } else {
            skipBoundCheck = false;
        }
        scan:
        while (skipBoundCheck || j < input.length) {
            skipBoundCheck = false;
            byte lead = byteData[j];
            sequence: {
                // Bytes with the high bit clear are plain ASCII.
                if ((lead & 0x80) != 0 || flag) {
                    int trailBytes;
                    leadByte: {
                        // The lead byte sets the trail count: 110xxxxx needs 1, 1110xxxx needs 2
                        // and 11110xxx needs 3. For example, 0xE2 & 0xF0 is 0xE0, so two trail
                        // bytes follow.
                        if ((lead & 0xE0) == 0xC0) {
                            trailBytes = 1;
                            if (!flag) {
                                break leadByte;
                            }
                        }
                        if ((lead & 0xF0) == 0xE0) {
                            trailBytes = 2;
                            if (!flag) {
                                break leadByte;
                            }
                        }
                        if ((lead & 0xF8) == 0xF0) {
                            trailBytes = 3;
                            if (!flag) {
                                break leadByte;
                            }
                        }
                        // Not a valid lead byte; give up after more than 5 of them.
                        if (++numInvalid > 5 && !flag) {
                            break scan;
                        }
                        trailBytes = 0;
                    }
                    // Each trailing byte must be in the range 80..BF.
                    do {
                        j++;
                        // A sequence cut off by the end of the buffer counts as neither valid nor
                        // invalid.
                        if (j >= input.length && !flag) {
                            break sequence;
                        }
                        // Breaking out leaves j on the bad byte, and the j++ below steps past it,
                        // so that byte is never examined as a lead.
                        if ((byteData[j] & 0xC0) != 0x80) {
                            numInvalid++;
                            if (!flag) {
                                break sequence;
                            }
                        }
                    } while (--trailBytes != 0);
                    // Only complete multi-byte sequences are counted here. ASCII bytes never reach
                    // this point.
                    numValid++;
                }
            }
            j++;
        }

        //
        //  Cook up some sort of confidence score, based on presence of a BOM
        //     and the existence of valid and/or invalid multi-byte sequences.
        //
        int confidence = 0;
        // When the flag is clear, the first case that matches wins. For example, 12 valid and 1
        // invalid with a BOM gives 80, and 4 valid and 0 invalid without a BOM gives 100.
        scoring: {
            if (hasBOM != 0 && numInvalid == 0) {
                confidence = 100;
                if (!flag) {
                    break scoring;
                }
            }
            if (hasBOM != 0 && numValid > numInvalid * 10) {
                confidence = 80;
                if (!flag) {
                    break scoring;
                }
            }
            if (numValid > 3 && numInvalid == 0) {
                confidence = 100;
                if (!flag) {
                    break scoring;
                }
            }
            if (numValid > 0 && numInvalid == 0) {
                confidence = 80;
                if (!flag) {
                    break scoring;
                }
            }
            if (numValid == 0 && numInvalid == 0) {
                // Plain ASCII: a small but non-zero answer.
                confidence = 10;
                if (!flag) {
                    break scoring;
                }
            }
            // With 30 valid and 2 invalid, 30 > 20 gives 25. With 5 valid and 2 invalid, no case
            // applies and the confidence stays 0.
            if (numValid > numInvalid * 10) {
                // mainly US-ASCII with a few non-ascii utf-8 sequences
                confidence = 25;
            }
        }

        // Returning null reports no match at all.
        return confidence==0? null :
            new CharsetMatch(input, this, confidence);
    }
}
