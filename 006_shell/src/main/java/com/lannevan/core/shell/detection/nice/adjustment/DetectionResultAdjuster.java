package com.lannevan.core.shell.detection.nice.adjustment;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.detection.DetectionResultBuilder;
import com.lannevan.core.api.detection.Message;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.detect.elevation.sudo.DetectionContext;
import com.lannevan.core.shell.detect.elevation.sudo.DetectionLookup;
import com.lannevan.core.shell.detect.elevation.sudo.Detector;
import com.lannevan.core.shell.detect.elevation.sudo.runner.DetectionRunner;
import com.lannevan.core.shell.detect.elevation.sudo.ResultLogger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DetectionResultAdjuster implements Detector {
    public static final String HEADER;
    private static final String[] MESSAGES;
    private static final String FOOTER;

    private final DetectionContext input;
    private final ResultLogger resultSink;

    public DetectionResultAdjuster(DetectionContext input) {
        boolean enabled = AdjustmentException.enabled;
        Preconditions.checkArgument(input.dataSource.isNiceAdjusted());
        this.input = input;
        this.resultSink = new ResultLogger(input.dataSource);
        // Flips the shared flag once the counter has been advanced
        if (ShellDataSource.flagCounter != 0) {
            AdjustmentException.enabled = !enabled;
        }
    }

    @Override
    public DetectionResult detect() {
        int baseResult = fetchSourceValue();
        int finalResult = fetchDirectValue();
        Optional<String> message = computeAdjustment(baseResult, finalResult);
        return chooseResult(baseResult, finalResult, message);
    }

    private int fetchSourceValue() {
        ShellDataSource base = DetectionLookup.lookup(input.dataSource);
        DetectionResult source = new DetectionRunner(input.forSource(base)).runStandard();
        checkResult(source);
        return source.startOffset;
    }

    private int fetchDirectValue() {
        DetectionResult direct = new DetectionRunner(input).runStandard();
        checkResult(direct);
        return direct.startOffset;
    }

    private void checkResult(DetectionResult result) {
        if (result.label == null)
            throw new AdjustmentException(MESSAGES[4]);
        if (result.startOffset == null)
            throw new AdjustmentException(MESSAGES[3]);
    }

    private Optional<String> computeAdjustment(int baseResult, int finalResult) {
        return new NiceAdjustmentCheck(
                input.dataSource.getNiceAdjustmentWithValidation(),
                baseResult, finalResult)
                .validate();
    }

    private DetectionResult chooseResult(int baseResult, int finalResult, Optional<String> adjusted) {
        if (baseResult != 0 || adjusted.isPresent())
            return buildResult(baseResult, finalResult, adjusted);
        return input.dataSource.getDetectionResult();
    }

    private DetectionResult buildResult(int baseResult, int finalResult, Optional<String> adjusted) {
        DetectionResult original = input.dataSource.getDetectionResult();
        List<Message> baseMessages = original.getMessages();
        String summary = buildDescription(baseResult, finalResult);
        List<Message> messages = appendAdjustment(replaceMatching(baseMessages, summary), adjusted);
        return withMessages(original, messages);
    }

    private List<Message> replaceMatching(List<Message> messages, String summary) {
        return messages.stream()
                .map(it -> it.getText().startsWith(MESSAGES[0]) ? Message.of(summary) : it)
                .collect(Collectors.toList());
    }

    private String buildDescription(int baseResult, int finalResult) {
        int delta = NiceAdjustmentCheck.difference(baseResult, finalResult);
        return MessageFormat.format(
                MESSAGES[6],
                MESSAGES[5], finalResult, sign(delta),
                baseResult, delta);
    }

    private String sign(int delta) {
        return delta > 0 ? "" : "";
    }

    private List<Message> appendAdjustment(List<Message> messages, Optional<String> adjusted) {
        if (!adjusted.isPresent())
            return messages;
        Message appended = Message.info(String.format(MESSAGES[1], MESSAGES[2], adjusted.get()));
        List<Message> copy = new ArrayList<>(messages);
        copy.add(appended);
        return copy;
    }

    private DetectionResult withMessages(DetectionResult result, List<Message> messages) {
        DetectionResult adjusted = DetectionResultBuilder.from(result).setMessages(messages).build();
        resultSink.store(adjusted);
        return adjusted;
    }

    static {
        String[] strings = new String[7];
        FOOTER = decode("");
        HEADER = decode("");
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        MESSAGES = strings;
    }

    // Strings are stored XOR-encoded with a rolling five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
