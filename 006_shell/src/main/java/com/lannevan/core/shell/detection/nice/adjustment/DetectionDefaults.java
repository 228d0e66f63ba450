package com.lannevan.core.shell.detection.nice.adjustment;

import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.detection.DetectionResultBuilder;
import com.lannevan.core.shell.datasource.ShellDataSource;

import java.nio.charset.Charset;

/**
 * Conservative detection result for a host that has not been detected yet: plain tools without grep/awk extras,
 * no known time skew, and the configured terminal encoding (if any and supported) as charset.
 */
public final class DetectionDefaults {

	private DetectionDefaults() {
	}

	public static DetectionResult resultFor(ShellDataSource dataSource) {
		return new DetectionResultBuilder()
				.setCharset(terminalCharset(dataSource))
				.setAwkNonAsciiMatching(DetectionResult.AwkNonAsciiMatching.NOT_SUPPORTED)
				.setTimestamp(0)
				.build();
	}

	private static Charset terminalCharset(ShellDataSource dataSource) {
		String encoding = dataSource.getTerminalEncoding();
		if (encoding == null || encoding.isEmpty()) {
			return null;
		}
		try {
			return Charset.isSupported(encoding) ? Charset.forName(encoding) : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

}
