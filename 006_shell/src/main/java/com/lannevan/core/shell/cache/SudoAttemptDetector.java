/*
 * Tries candidate commands in turn until one lets a file system session open, and returns the
 * detection result rewritten for that command. Candidates are gathered once per detect call into
 * an ordered set: the configured SFTP server comes first, then the local and remote result
 * patterns unless configuredServerOnly is set, and nulls and duplicates are dropped. For each
 * candidate, the rewritten result is stored through ResultLogger before the session is attempted.
 * Failures are logged and collected, and when no candidate succeeds the stored result is cleared
 * and a PageLoadException lists every failure.
 */
package com.lannevan.core.shell.cache;

import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.detection.DetectionResultBuilder;
import com.lannevan.core.api.detection.Message;
import com.lannevan.core.api.execution.ApiFault;
import com.lannevan.core.kernel.KernelConstants;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.SudoConfig;
import com.lannevan.core.shell.detect.elevation.sudo.DetectionContext;
import com.lannevan.core.shell.detect.elevation.sudo.Detector;
import com.lannevan.core.shell.detect.elevation.sudo.ResultLogger;
import com.lannevan.core.shell.session.ShellFileSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class SudoAttemptDetector implements Detector {
    public static final String PUBLIC_TEXT = decode("");
    public static final String PUBLIC_DETAIL_TEXT = decode("");
    private static final Logger logger = Logger.getLogger(SudoAttemptDetector.class);
    private static final String DETAIL_TEXT = decode("");
    private static final String[] TEXTS = {decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")};
    // When set, only the configured SFTP server command is tried.
    public static boolean configuredServerOnly = false;


    private final SudoConfig sudoConfig;
    private final ResultLogger recorder;
    private final DetectionContext context;
    /**
     * LinkedHashSet keeps insertion order, which is the order in which tryCommand runs, and it
     * silently drops a pattern equal to one already added, for example when the local and remote
     * patterns match.
     */
    private final Set<String> commands = new LinkedHashSet<>();
    private final DetectionResult localResult;
    private final DetectionResult remoteResult;
    private final StringBuilder errorLog = new StringBuilder();
    /**
     * errors and errorLog grow together, one entry per failed command, and nothing here resets
     * them.
     */
    private final List<Exception> errors = new ArrayList<>();

    SudoAttemptDetector(DetectionContext context, DetectionResult localResult, DetectionResult remoteResult) {
        this.context = context;
        this.recorder = new ResultLogger(context.dataSource);
        this.sudoConfig = context.dataSource.getSudoConfig();
        this.localResult = localResult;
        this.remoteResult = remoteResult;

        if (PageException.verbose) ShellDataSource.instanceCount++;
    }

    @Override
    public DetectionResult detect() {
        boolean allowBypass = PageException.verbose;

        collectCommands();

        for (String command : commands) {
            final DetectionResult result = withCommand(localResult, command);
            recorder.store(result);

            if (tryCommand(command)) {
                if (ShellDataSource.instanceCount == 0) {
                    return result;
                }
                PageException.verbose = !allowBypass;
                return result;
            }
        }

        // This line is reached only after each candidate has failed, so errors holds one entry per
        // command, and the last stored result is cleared rather than left in place.
        recorder.clear();
        throw new PageLoadException(buildErrorMessage());
    }

    private void collectCommands() {
        addCommand(sudoConfig.getSftpServer());

        if (!configuredServerOnly) {
            addCommand(localResult.pattern);
            addCommand(remoteResult.pattern);
        }

        // If configuredServerOnly is set and no SFTP server is configured, or if all three sources
        // are null, there is nothing to try, and detection stops here before any connection is
        // made.
        if (commands.isEmpty()) {
            throw new PageLoadException(TEXTS[1] + TEXTS[0]);
        }
    }

    private void addCommand(String command) {
        if (command != null) {
            commands.add(command);
        }
    }

    private DetectionResult withCommand(DetectionResult result, String command) {
        final List<Message> messages = result.getMessages();
        filterMessages(messages);
        addCommandMessage(messages, command);

        return DetectionResultBuilder.from(result)
                .setPattern(command)
                .setMessages(messages)
                .build();
    }

    private void filterMessages(List<Message> messages) {
        // Removal goes through the iterator so the list can shrink while it is walked without a
        // ConcurrentModificationException.
        for (Iterator<Message> iterator = messages.iterator(); iterator.hasNext();) {
            final Message message = iterator.next();
            if (message.getText().startsWith(TEXTS[2]) ||
                    message.getText().startsWith(TEXTS[3])) {
                iterator.remove();
            }
        }
    }

    private void addCommandMessage(List<Message> messages, String command) {
        final String m = new StringBuilder(TEXTS[5])
                .append(command)
                .append("")
                .toString();
        messages.add(Message.of(m));
    }

    private boolean tryCommand(String command) {
        // The session is opened from the context's data source and closed by try-with-resources;
        // success means that opening the working directory raised nothing.
        try (final ShellFileSystem fs = context.shellFactory.openFileSystem(context.dataSource, KernelConstants.CONNECT_TIMEOUT, context.monitor)) {
            fs.openFile(fs.getWorkingDirectory());
            return true;
        } catch (ApiFault e) {
            throw e;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            recordError(command, e);
            return false;
        }
    }

    private void recordError(String text, Exception e) {
        errors.add(e);
        errorLog.append(" ");
        errorLog.append(text);
        errorLog.append(TEXTS[4]);
        // String.valueOf turns a null message into the text null, and newlines become spaces so
        // each failure stays on one line of the final message.
        errorLog.append(String.valueOf(e.getMessage()).replace("\n", " "));
        errorLog.append("");
    }

    private String buildErrorMessage() {
        // The prefix depends on the count: one failed command uses TEXTS[6], while two or more,
        // say three candidates that all fail, use TEXTS[7].
        return errors.size() > 1 ?
                TEXTS[7] +
                        errorLog.toString() :
                TEXTS[6] +
                        errorLog.toString();
    }

    // Text constants are kept XOR-encoded and decoded when the class loads.
    private static String decode(String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int mask;
            // The mask cycles through five values by character index, and because XOR is its own
            // inverse, the same routine maps a decoded string back to its stored form.
            switch (index % 5) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 1;
                    break;
                case 2:
                    mask = 96;
                    break;
                case 3:
                    mask = 109;
                    break;
                default:
                    mask = 46;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
