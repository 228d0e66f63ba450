/*
 * Decides whether a regular expression from a shell path's strategy would exceed the maxOffset
 * carried by a DetectionResult, and logs a warning when it does. Both check methods translate the
 * expression with AwkRegexTranslator, add two to its length and compare the total with maxOffset.
 * They run inside runGuarded, so a failure counts as too long. The warning templates live in
 * WARNINGS, which the static initialiser fills along with two public texts.
 */
package com.lannevan.core.shell.detect;

import com.lannevan.core.api.execution.ApiFault;
import com.lannevan.core.api.entry.log.LifecycleSink;
import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.shell.datasource.ShellPath;
import com.lannevan.core.shell.expansion.AwkRegexTranslator;

import java.util.function.Supplier;

public class ShellStrategyChecker {

    /**
     * Supplies maxOffset and awkNonAsciiMatching to every length check.
     */
    private final DetectionResult result;

    ShellStrategyChecker(DetectionResult result) {
        this.result = result;
    }

    boolean checkDateRegex(ShellPath shellPath, LifecycleSink reporter) {
        return runGuarded(reporter, () -> {
            // The warning is logged only when the check reports too long, and the boolean is
            // returned either way.
            boolean tooLong = isTooLong(shellPath.getStrategy().getDateRegex());
            if(tooLong)
                warnDateFormat(shellPath, reporter);
            return tooLong;
        });
    }

    boolean checkEntryDelimiter(ShellPath shellPath, LifecycleSink reporter) {
        return runGuarded(reporter, () -> {
            boolean tooLong = isTooLong(shellPath.getStrategy().getEntryDelimiter());
            if(tooLong)
                warnEntryDelimiter(shellPath, reporter);
            return tooLong;
        });
    }

    /**
     * An ApiFault is swallowed without logging, while any other exception goes to reporter.error.
     * Both outcomes return true, so a failed check is treated the same as an over-long expression.
     */
    private boolean runGuarded(LifecycleSink reporter, Supplier<Boolean> check) {
        try {
            return check.get();
        } catch(ApiFault e) {
            return true;
        } catch(Exception e) {
            reporter.error(e);
            return true;
        }
    }

    boolean isTooLong(String regexp) {
        // Without a maxOffset there is no limit, so any expression passes.
        if(result.maxOffset == null)
            return false;
        // For example, an expression that translates to 10 characters counts as 12, so it passes
        // with maxOffset 12 and fails with maxOffset 11.
        if(countFields(regexp) <= result.maxOffset)
            return false;
        return true;
    }

    private void warnDateFormat(ShellPath shellPath, LifecycleSink reporter) {
        String msg = WARNINGS[0];
        String format = shellPath.getStrategy().getDateFormat();
		// Arguments follow a fixed order for the template: maxOffset, path, data source, then the
		// strategy's date format rather than the date regex that was measured.
		reporter.log(Severity.WARN, String.format(msg, result.maxOffset, shellPath.getPath(), shellPath.getDataSource(), format));
    }

    private void warnEntryDelimiter(ShellPath shellPath, LifecycleSink reporter) {
        String msg = WARNINGS[1];
        String regexp = shellPath.getStrategy().getEntryDelimiter();
        reporter.log(Severity.WARN, String.format(msg, result.maxOffset, shellPath.getPath(), shellPath.getDataSource(), regexp));
    }

    private int countFields(String regexp) {
        // The length is measured after translation, so it depends on awkNonAsciiMatching as well
        // as on the input expression.
        String awkRegexp = AwkRegexTranslator.translate(regexp, result.awkNonAsciiMatching);
        return addHeaderWidth(awkRegexp.length());
    }

    private int addHeaderWidth(int awkRegexpLength) {
        // Adds a fixed two to the translated length before the maxOffset comparison.
        return awkRegexpLength + 2;
    }

    public static final String SPARE_TEXT;
    public static final String EXTRA_TEXT;
    private static final String[] WARNINGS;

    // Decodes the string table with a rotating five-step XOR key
    static {
        // Holds the two warning templates: index 0 for the date format and index 1 for the entry
        // delimiter.
        String[] decoded = new String[2];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        // The state runs 1, 2, then -1 through the default branch, then 0, which stores the second
        // template and exits.
        int state = 1;
        String spareText = null;
        String extraText = null;
        String[] warnings = null;
        decode:
        while (true) {
            int current = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buf = chars;
            int phase;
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
                        // Uses the same position-based rotation as ShellResultValidator, with a
                        // different set of five masks.
                        switch (pos % 5) {
                            case 0:
                                mask = 48;
                                break;
                            case 1:
                                mask = 116;
                                break;
                            case 2:
                                mask = 23;
                                break;
                            case 3:
                                mask = 33;
                                break;
                            default:
                                mask = 102;
                                break;
                        }
                        out[at] = (char) (ch ^ mask);
                        pos++;
                        // Exits after a single character, so pos grows by one per pass before the
                        // completion test.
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
                    // Each completed buffer becomes an interned string, routed by the current
                    // state.
                    String value = new String(buf).intern();
                    switch (current) {
                        case 0:
                            target[index] = value;
                            // WARNINGS is assigned only once both slots are filled.
                            warnings = decoded;
                            break decode;
                        case 1:
                            extraText = value;
                            encoded = "";
                            state = 2;
                            continue decode;
                        case 2:
                            spareText = value;
                            encoded = "";
                            state = -1;
                            continue decode;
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
        EXTRA_TEXT = extraText;
        SPARE_TEXT = spareText;
        WARNINGS = warnings;
    }
}
