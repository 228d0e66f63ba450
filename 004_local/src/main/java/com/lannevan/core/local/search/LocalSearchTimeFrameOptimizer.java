/*
 * Implements a Rule that decides, once per instance, whether a local file qualifies by comparing
 * its time frame with the absolute time filters of the search. evaluate accepts only the
 * descriptor taken from the logger's context at construction, returns true at once when it is
 * hidden, and otherwise runs the checks once and caches the Boolean. The checks run in order:
 * adjusted size above the minimum, a simplifiable filter, and a path whose isNotArchive is false;
 * the first failure ends them with false. Then every absolute filter must lie after the file's end
 * or before its start, with the border times fetched lazily from the DateDetector.
 */
package com.lannevan.core.local.search;

import com.lannevan.core.api.h.b.HasAbsoluteFilter;
import com.lannevan.core.api.h.b.TimeFrameFilter;
import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.detectors.DateDetector;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.entry.log.MessageSink;
import com.lannevan.core.api.support.FilterUtils;
import com.lannevan.core.kernel.rules.Rule;
import com.lannevan.core.kernel.monitoring.state.SizeAdjuster;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file.LocalPath;

import java.util.Calendar;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

/**
 * Decides whether the search of a local file can be skipped because the time
 * frame of the file lies outside the time frame of the search filters.
 */
class LocalSearchTimeFrameOptimizer implements Rule {

	private static final Logger logger = Logger.getLogger(LocalSearchTimeFrameOptimizer.class);

	/**
	 * Six texts prepared once at class load: 0 and 1 report a filter past the file's end or start,
	 * 2, 3 and 5 are reasons for failed checks, and 4 is the format of the evaluation summary.
	 */
	private static final String[] MESSAGES = decodeMessages("", "", "", "", "", "");

	/**
	 * Compared with <=, so an adjusted size of exactly 1,000,000 still fails the size check.
	 */
	private static final long MIN_REDUCED_SIZE = 1_000_000;

	/**
	 * Checked exception that leaves passesAllChecks at the first failed check; its message is only
	 * logged, never sent to the reporter.
	 */
	private static class CannotOptimizeException extends Exception {

		private static final long serialVersionUID = 1L;

		/**
		 * Creates exception with the reason of the failure.
		 *
		 * @param message the reason of the failure
		 */
		public CannotOptimizeException(String message) {
			super(message);
		}

	}

	static final boolean enabledFlag = true;

	static final boolean disabledFlag = false;

	private final FlaggedDescriptor timeRange;

	private final MessageSink reporter;

	private final LocalFilePath search;

	private final EventLogger options;

	private final Filter context;

	private final DateDetector<LocalFilePath> timeFrameProvider;

	/**
	 * Null until the first evaluate with a non-hidden range, after which the checks and the
	 * summary log are never repeated.
	 */
	private Boolean cachedResult = null;

	/**
	 * Border times are fetched on first use; null means not yet asked, or that the provider
	 * returned null, in which case it is asked again.
	 */
	private Calendar toBorderTime = null;

	private Calendar fromBorderTime = null;

	LocalSearchTimeFrameOptimizer(LocalFilePath search, Filter context,
			DateDetector<LocalFilePath> timeFrameProvider, EventLogger options, MessageSink reporter) {
		boolean optimizationFlag = LocalSearchExecutor.optimizationFlag;
		this.search = search;
		this.context = context;
		this.timeFrameProvider = timeFrameProvider;
		this.options = options;
		// Captured here, so evaluate must later be called with this same object.
		this.timeRange = options.getContext();
		this.reporter = reporter;
		if (LocalPath.pathCounter != 0) {
			LocalSearchExecutor.optimizationFlag = !optimizationFlag;
		}
	}

	/**
	 * Restores the obfuscated message texts.
	 */
	private static String[] decodeMessages(String... encoded) {
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			int position = 0;
			while (position < chars.length) {
				// Each char is XORed with a key that repeats every five positions; position 7, for
				// example, uses the key for 7 % 5 = 2.
				chars[position] = (char) (chars[position] ^ keyAt(position));
				position++;
			}
			decoded[index] = new String(chars).intern();
		}
		return decoded;
	}

	private static int keyAt(int position) {
		switch (position % 5) {
		case 0:
			return 24;
		case 1:
			return 94;
		case 2:
			return 67;
		case 3:
			return 94;
		default:
			return 68;
		}
	}

	@Override
	public boolean evaluate(FlaggedDescriptor range) {
		// Spring's Assert throws IllegalArgumentException for any other descriptor instance.
		Assert.isTrue(range == timeRange);
		if (range.isHidden()) { // Return fast if range is lifetime
			return enabledFlag;
		}
		if (cachedResult == null) {
			cachedResult = passesAllChecks();
			logger.info(String.format(MESSAGES[4], search.getLocation(),
					cachedResult.toString()));
		}
		return cachedResult;
	}

	private boolean passesAllChecks() {
		try {
			checkMinimumSize();
			checkSupportedContext();
			checkNoRestriction();
			// reduce starts from true and ANDs every filter's result, so no filters gives true,
			// and map still runs checkFilter on each filter; with filters A matching and B not,
			// the result is true && true && false = false, yet A's message is still reported.
			return context.ofType(HasAbsoluteFilter.class).stream().map(this::checkFilter).reduce(enabledFlag,
					(acc, value) -> acc && value);
		} catch (CannotOptimizeException e) {
			logger.info(e.getMessage() + " " + search.getLocation());
			return disabledFlag;
		}
	}

	private void checkMinimumSize() throws CannotOptimizeException {
		if (SizeAdjuster.adjustedSize(search) <= MIN_REDUCED_SIZE) {
			throw new CannotOptimizeException(MESSAGES[2]);
		}
	}

	private void checkSupportedContext() throws CannotOptimizeException {
		if (!FilterUtils.isSimplifiable(context)) {
			throw new CannotOptimizeException(MESSAGES[5]);
		}
	}

	private void checkNoRestriction() throws CannotOptimizeException {
		// Passes only when isNotArchive is false for the path.
		if (search.isNotArchive()) {
			throw new CannotOptimizeException(MESSAGES[3]);
		}
	}

	private boolean checkFilter(HasAbsoluteFilter filter) {
		// The after check runs first, so a filter outside both borders gets only the after
		// message.
		if (isAfterTimeFrame(filter.getAbsoluteFilter())) {
			reportResult(MESSAGES[0]);
			return enabledFlag;
		}
		if (isBeforeTimeFrame(filter.getAbsoluteFilter())) {
			reportResult(MESSAGES[1]);
			return enabledFlag;
		}
		return disabledFlag;
	}

	protected boolean isAfterTimeFrame(TimeFrameFilter clause) {
		if (clause.getInitializedToBorder() != null) {
			// A hidden range counts as outside without asking the provider for a border time.
			if (timeRange.isHidden()) {
				return enabledFlag;
			}
			if (clause.isDateAfterTimeFrame(getToBorderTime())) {
				return enabledFlag;
			}
		}
		return disabledFlag;
	}

	protected boolean isBeforeTimeFrame(TimeFrameFilter clause) {
		if (clause.getInitializedFromBorder() != null) {
			if (timeRange.isHidden()) {
				return enabledFlag;
			}
			if (clause.isDateBeforeTimeFrame(getFromBorderTime())) {
				return enabledFlag;
			}
		}
		return disabledFlag;
	}

	private Calendar getToBorderTime() {
		if (toBorderTime == null) {
			toBorderTime = timeFrameProvider.computeEnd(search, options);
		}
		return toBorderTime;
	}

	private Calendar getFromBorderTime() {
		if (fromBorderTime == null) {
			fromBorderTime = timeFrameProvider.computeStart(search, options);
		}
		return fromBorderTime;
	}

	private void reportResult(String reason) {
		// The same text goes to the class logger and, at INFO, to the reporter.
		String text = reason + " " + search.getLocation();
		logger.info(text);
		reporter.log(Severity.INFO, text);
	}

}
