/*
 * Turns a DetectionResult into either silent success or an ApiException whose message says which
 * flag failed. The constructor captures the data source description and the result. validate tests
 * firstFlag and secondFlag, describeFailure picks a template from the messages table, and
 * formatMessage fills in the description and appends a common suffix. The static initialiser fills
 * that table and four more constants before any instance is created.
 */
package com.lannevan.core.shell.detect;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.ApiException;
import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.shell.datasource.ShellDataSource;

class ShellResultValidator {

    private final String sourceDescription;
    private final DetectionResult result;

    /**
     * Preconditions.checkNotNull throws NullPointerException for a null result before the
     * description is read.
     */
    ShellResultValidator(ShellDataSource dataSource, DetectionResult result) {
        boolean flag = ShellDetectHandler.guardFlag;
        Preconditions.checkNotNull(result);
        this.sourceDescription = dataSource.getDescription();
        this.result = result;
        // When ShellDataSource.guardCounter is non-zero, the shared ShellDetectHandler.guardFlag
        // is set to the negation of the value read on entry, so each such construction flips it.
        if (ShellDataSource.guardCounter != 0) {
            ShellDetectHandler.guardFlag = !flag;
        }
    }

    void validate() {
        // Passes only when both flags are true; any other combination throws.
        if(!(result.firstFlag && result.secondFlag))
            throw new ApiException(formatMessage(describeFailure()));
    }

    private String describeFailure() {
        // firstFlag is tested first, so a result with both flags false reports messages[0]. When
        // only secondFlag is false, thirdFlag chooses between messages[1] and messages[2]; for
        // example first=true, second=false, third=true gives messages[1].
        if(!result.firstFlag)
			return messages[0];
		else if(!result.secondFlag && result.thirdFlag)
			return messages[1];
		else if(!result.secondFlag)
			return messages[2];
		else
			return messages[3];
    }

    private String formatMessage(String reason) {
        // The template is formatted with the source description as its only argument, then a space
        // and messages[4] are appended, so every failure message ends with the same fifth entry.
        String message = String.format(reason, sourceDescription);
        return message + " " + messages[4];
    }

    private static final String[] messages;
    private static final String SPARE_MESSAGE;
    private static final String EXTRA_MESSAGE;
    private static final String RESERVE_MESSAGE;
    private static final String BACKUP_MESSAGE;

    // Decodes the string table with a rotating five-step XOR key
    static {
        // Five slots, filled strictly in order from messages[0] to messages[4].
        String[] decoded = new String[5];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        // Starting at state 4 makes the four loose constants come first. The sequence is 4, 5, 6,
        // 7, then -1 through the default branch, then 0, 1, 2 and 3, and case 3 leaves the outer
        // loop.
        int state = 4;
        String spareMessage = null;
        String extraMessage = null;
        String reserveMessage = null;
        String backupMessage = null;
        String[] table = null;
        decode:
        while (true) {
            int current = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buf = chars;
            int phase;
            // Phase 0 transforms one character; phase 1 checks whether every character has been
            // transformed and, if so, stores the string.
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] out = buf;
                    int at = pos;
                    while (true) {
                        char ch = out[at];
                        int mask;
                        // The mask depends only on the character's position modulo 5, so the key
                        // repeats every five characters, and applying the same mask again restores
                        // the input.
                        switch (pos % 5) {
                            case 0:
                                mask = 10;
                                break;
                            case 1:
                                mask = 36;
                                break;
                            case 2:
                                mask = 28;
                                break;
                            case 3:
                                mask = 41;
                                break;
                            default:
                                mask = 3;
                                break;
                        }
                        out[at] = (char) (ch ^ mask);
                        pos++;
                        // With a non-empty buffer this exits after one character, so each pass
                        // advances pos by exactly one before the completion check runs again.
                        if (limit != 0) {
                            break;
                        }
                        out = buf;
                        at = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= pos) {
                    // Interning makes equal results share one String instance.
                    String value = new String(buf).intern();
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            state = 2;
                            continue decode;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            state = 3;
                            continue decode;
                        case 3:
                            target[index] = value;
                            // The array is published to table only after all five slots are set.
                            table = decoded;
                            break decode;
                        case 4:
                            spareMessage = value;
                            encoded = "";
                            state = 5;
                            continue decode;
                        case 5:
                            reserveMessage = value;
                            encoded = "";
                            state = 6;
                            continue decode;
                        case 6:
                            backupMessage = value;
                            encoded = "";
                            state = 7;
                            continue decode;
                        case 7:
                            extraMessage = value;
                            encoded = "";
                            state = -1;
                            continue decode;
                        // Handles state -1, storing the first table entry at index 0 before moving
                        // to state 0.
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
        SPARE_MESSAGE = spareMessage;
        EXTRA_MESSAGE = extraMessage;
        RESERVE_MESSAGE = reserveMessage;
        BACKUP_MESSAGE = backupMessage;
        messages = table;
    }
}
