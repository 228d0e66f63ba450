package com.lannevan.core.shell.detect.elevation.sudo.runner;

import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.detection.DetectionResultBuilder;
import com.lannevan.core.api.detection.Message;
import com.lannevan.core.api.detection.SuffixedName;
import com.lannevan.core.kernel.KernelConstants;
import com.lannevan.core.shell.detect.elevation.sudo.DetectionContext;
import com.lannevan.core.shell.session.ShellConfigBuilder;
import com.lannevan.core.shell.session.ShellExecSession;

/**
 * Runs the host-detection script of the context's data source over an exec session and builds the
 * {@link DetectionResult} from its output.
 * <p>
 * The detection script is a bundled encoded resource (read through the script loader's default script). Its output is
 * read here as simple {@code name=value} lines onto the result fields the detectors use: {@code pattern}, {@code text},
 * {@code title}, {@code label}, {@code suffixedName}, {@code startOffset}, {@code firstFlag}, {@code secondFlag},
 * {@code thirdFlag} and {@code message} (one message per line); other lines are ignored.
 */
public class DetectionRunner {

	private static final String ENCODING = "UTF-8";

	private final DetectionContext context;

	public DetectionRunner(DetectionContext context) {
		this.context = context;
	}

	public DetectionResult runStandard() {
		final String script = context.scriptLoader.getDefaultScript();
		try (ShellExecSession session = context.shellFactory.openExecSession(context.dataSource, KernelConstants.CONNECT_TIMEOUT,
				context.monitor)) {
			return parse(session.run(new ShellConfigBuilder().setCommandText(script).encoding(ENCODING).build())
					.getOutputText(ENCODING));
		}
	}

	private static DetectionResult parse(String output) {
		final DetectionResultBuilder builder = new DetectionResultBuilder();
		for (String line : output.split("\n")) {
			final int at = line.indexOf('=');
			if (at < 0) {
				continue;
			}
			final String value = line.substring(at + 1).trim();
			switch (line.substring(0, at).trim()) {
				case "pattern":
					builder.setPattern(value);
					break;
				case "text":
					builder.setText(value);
					break;
				case "title":
					builder.setTitle(value);
					break;
				case "label":
					builder.setLabel(value);
					break;
				case "suffixedName":
					builder.setSuffixedName(SuffixedName.of(value));
					break;
				case "startOffset":
					builder.setStartOffset(Integer.valueOf(value));
					break;
				case "firstFlag":
					builder.setFirstFlag(Boolean.parseBoolean(value));
					break;
				case "secondFlag":
					builder.setSecondFlag(Boolean.parseBoolean(value));
					break;
				case "thirdFlag":
					builder.setThirdFlag(Boolean.parseBoolean(value));
					break;
				case "message":
					builder.addMessage(Message.of(value));
					break;
				default:
					break;
			}
		}
		return builder.build();
	}

}
