/*
 * Runs standard detection against a looked-up data source, checks the result and then runs an
 * elevated command built from it; the checks in this class throw PageException. When the sudo
 * configuration requires a password and the source is not nice-adjusted, the same command first
 * runs on a temporary copy with the password removed. Detection aborts if
 * PageLoader.shouldSkipLoad is true for that run. The command then runs with the context's own
 * source and is checked by PageLoader.validate. The standard result is returned unchanged; the
 * command runs only decide whether it is returned or an exception is thrown.
 */
package com.lannevan.core.shell.cache;

import com.lannevan.core.api.detection.SuffixedName;
import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.kernel.KernelConstants;
import com.lannevan.core.shell.sudo.ShellCommandFormatter;
import com.lannevan.core.shell.datasource.ElevationApproach;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.SudoConfig;
import com.lannevan.core.shell.detect.elevation.sudo.DetectionContext;
import com.lannevan.core.shell.detect.elevation.sudo.DetectionLookup;
import com.lannevan.core.shell.detect.elevation.sudo.Detector;
import com.lannevan.core.shell.detect.elevation.sudo.runner.DetectionRunner;
import com.lannevan.core.shell.password.PasswordFormatter;
import com.lannevan.core.shell.session.ShellConfig;
import com.lannevan.core.shell.session.ShellConfigBuilder;
import com.lannevan.core.shell.session.ShellExecSession;
import com.lannevan.core.shell.session.ShellProcessResult;

class SudoWithSuDetector implements Detector {
    private static final String CONSTANT_TEXT = decode("");
    private static final String DETAIL_TEXT = decode("");
    static final String SHARED_TEXT = decode("");
    private static final String[] TEXTS = {decode(""), decode(""), decode(""), decode(""), decode("")};
    private final DetectionContext context;
    private final ShellDataSource dataSource;
    private final SudoConfig sudoConfig;
    private final PageLoader recorder;

    SudoWithSuDetector(DetectionContext context) {
        this.context = context;
        // Detection runs on the looked-up source, while sudoConfig and the command in applyResult
        // use the context's own source.
        dataSource = DetectionLookup.lookup(context.dataSource);
        sudoConfig = context.dataSource.getSudoConfig();
        recorder = new PageLoader(sudoConfig);
    }

    @Override
    public DetectionResult detect() {
        return runDetection();
    }

    private DetectionResult runDetection() {
        final DetectionRunner runner = new DetectionRunner(context.forSource(dataSource));
        final DetectionResult result = runner.runStandard();

        checkSudoResult(result);
        // The checks run first, so a result missing its text, or missing its title under
        // SUDO_WITH_SU, never reaches a command execution.
        applyPasswordFallback(result);

        return result;
    }

    private void checkSudoResult(DetectionResult result) {
        if (result.text == null) {
            throw new PageException(TEXTS[4]);
        }
        if (usesSudoWithSu() && result.title == null) {
            throw new PageException(TEXTS[3]);
        }
    }

    private boolean usesSudoWithSu() {
        return sudoConfig.getApproach() == ElevationApproach.SUDO_WITH_SU;
    }

    private void applyPasswordFallback(DetectionResult result) {
        // Both conditions must hold for the passwordless check; a nice-adjusted source, or one
        // without a password requirement, goes straight to applyResult.
        if (sudoConfig.isPasswordRequired() && context.dataSource.isNotNiceAdjusted()) {
            verifyWithoutPassword(result);
        }
        applyResult(result);
    }

    private void verifyWithoutPassword(DetectionResult result) {
        // Working on a copy leaves the password settings of the context's source untouched, and
        // clearing both fields means appendPasswordInput adds no password for this run.
        final ShellDataSource copy = context.dataSource.deepCopyTemporarily();
        copy.getSudoConfig().setPasswordRequired(false);
        copy.getSudoConfig().setPassword(null);

        final ShellConfig settings = buildCommand(copy, result.suffixedName);
        final ShellProcessResult processResult = execute(settings, copy);

        if (recorder.shouldSkipLoad(processResult)) {
            throw new PageException(TEXTS[2]);
        }
    }

    private void applyResult(DetectionResult result) {
        final ShellConfig settings = buildCommand(context.dataSource, result.suffixedName);
        final ShellProcessResult processResult = execute(settings, context.dataSource);

        recorder.validate(processResult);
    }

    private ShellConfig buildCommand(ShellDataSource forExecution, SuffixedName request) {
        final String executeCommand = ShellCommandFormatter.format(forExecution, request, TEXTS[1]);
        // The formatted command is prefixed with TEXTS[0] and marked for elevation; when a
        // password is required, it is fed as argument text rather than placed in the command
        // string.
        final String finalCommand = new StringBuilder(TEXTS[0]).append(executeCommand).toString();

        final ShellConfigBuilder builder = new ShellConfigBuilder()
                .setCommandText(finalCommand)
                .withElevation();

        appendPasswordInput(forExecution, builder);

        return builder.build();
    }

    private void appendPasswordInput(ShellDataSource withPassword, ShellConfigBuilder builder) {
        if (withPassword.getSudoConfig().isPasswordRequired()) {
            final String printPassword = PasswordFormatter.format(withPassword);
            // The trailing newline ends the password line, and String.valueOf yields the text null
            // if the formatter returns null.
            builder.addArgumentText(new StringBuilder(String.valueOf(printPassword)).append("\n").toString());
        }
    }

    private ShellProcessResult execute(ShellConfig config, ShellDataSource forExecution) {
        // try-with-resources closes the session once run returns or throws, so each execution uses
        // its own session.
        try (final ShellExecSession session = context.shellFactory.openExecSession(forExecution, KernelConstants.CONNECT_TIMEOUT, context.monitor)) {
            return session.run(config);
        }
    }

    // Text constants are kept XOR-encoded and decoded when the class loads.
    private static String decode(String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int mask;
            switch (index % 5) {
                case 0:
                    mask = 68;
                    break;
                case 1:
                    mask = 56;
                    break;
                case 2:
                    mask = 118;
                    break;
                case 3:
                    mask = 33;
                    break;
                default:
                    mask = 7;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
