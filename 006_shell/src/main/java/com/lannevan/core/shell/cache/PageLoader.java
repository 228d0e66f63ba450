/*
 * Turns a finished shell process result into either a quiet return or a PageException whose
 * message is picked by matching the process's error text against fixed markers. validate is the
 * entry point: it first calls shouldSkipLoad, which reads the user name and error text out of the
 * result into fields and logs pending-login timeouts, then walks an ordered chain of checks in
 * which the first match throws. The fields userName and errorOutput are shared state between these
 * steps, so every helper that reads them relies on readOutput having run earlier in the same call.
 */
package com.lannevan.core.shell.cache;

import com.lannevan.core.shell.datasource.SudoConfig;
import com.lannevan.core.shell.session.ShellProcessResult;

import org.apache.log4j.Logger;

class PageLoader {

    private static final Logger logger = Logger.getLogger(PageLoader.class);

    private static final String keyD = "";

    private static final String keyB = "";

    private static final String keyC = "";

    private static final String keyE = "";

    private final SudoConfig config;

    /**
     * Filled by readOutput on each shouldSkipLoad call and overwritten on the next one, so a
     * single PageLoader keeps only the latest result's values.
     */
    private String userName;

    private String errorOutput;

    private static final String[] messages = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
    };

    PageLoader(SudoConfig config) {
        this.config = config;
    }

    // Returns quietly when the check passes, otherwise throws with a message describing the failure.
    void validate(ShellProcessResult result) {
        // This must run first, because it is what fills userName and errorOutput for every check
        // below.
        if (shouldSkipLoad(result)) {
            return;
        }

        // Checks run in a fixed order and the first match wins, so when the error text holds
        // several markers, only the earliest check in the chain decides the message.
        if (errorOutput.contains(messages[2])) {
            throw new PageException(messages[4]);
        }
        if (errorOutput.contains(messages[0])) {
            throw new PageException(messages[4]);
        }
        if (errorOutput.contains(messages[1])) {
            throw new PageException(messages[3]);
        }
        // A timeout for a user who is not the anonymous one gets a message that names the
        // alternative approach.
        if (isLoginPending(result)) {
            throw new PageException(buildErrorMessage());
        }

        // Reached when no marker matched and there was no pending-login timeout, so the sanitized
        // error text itself becomes the message.
        throw new PageException(buildFailureMessage());
    }

    boolean shouldSkipLoad(ShellProcessResult result) {
        readOutput(result);
        logFailure(result);
        // Skipping happens only when the process timed out and the user is the anonymous one; a
        // timeout for any other user goes on to the checks in validate.
        return result.isTimedOut() && isAnonymousUser();
    }

    private void readOutput(ShellProcessResult result) {
        userName = result.getOutputText(messages[18]);
        errorOutput = result.getErrorText(messages[19]);
    }

    private void logFailure(ShellProcessResult result) {
        if (isLoginPending(result)) {
            logger.error(new StringBuilder(messages[15]).append(userName).toString());
        }
    }

    private boolean isLoginPending(ShellProcessResult result) {
        return result.isTimedOut() && !isAnonymousUser();
    }

    private boolean isAnonymousUser() {
        return userName.equals(messages[17]);
    }

    private String buildErrorMessage() {
        return new StringBuilder(messages[11])
                .append(describeApproach()).toString();
    }

    private String describeApproach() {
        StringBuilder builder = new StringBuilder();
        builder.append(" ").append(theOtherApproachName());
        if (config.isSimulateInitialLogin()) {
            builder.append(messages[16]);
        }
        return builder.append("").toString();
    }

    private String buildFailureMessage() {
        // The suffix stays empty unless the sanitized text contains the marker tested in
        // approachFor, so most failure messages carry no approach hint.
        String sanitized = sanitize(errorOutput);
        String suffix = prefixIfNotEmpty(approachFor(sanitized));
        return String.format(messages[13], sanitized, suffix);
    }

    /**
     * replaceFirst treats its first argument as a regular expression and removes only the first
     * match, while each replace call removes every literal occurrence; newlines become spaces
     * before the final trim.
     */
    private String sanitize(String s) {
        return s
                .replaceFirst(messages[7], "")
                .replace(messages[9], "")
                .replace(messages[5], " ")
                .replace(messages[6], "")
                .replace(messages[8], "")
                .replace("\n", " ")
                .trim();
    }

    private String prefixIfNotEmpty(String s) {
        if (s.isEmpty()) {
            return s;
        }
        return new StringBuilder(messages[12]).append(s).toString();
    }

    private String approachFor(String s) {
        if (s.contains(messages[14])) {
            return new StringBuilder(theOtherApproachName()).append("").toString();
        }
        return "";
    }

    private String theOtherApproachName() {
        // The name comes from the configured approach's opposite, so the message points the user
        // to the approach that is not currently set.
        return String.format(messages[10],
                config.getApproach().theOtherApproach().name);
    }
}
