package com.lannevan.core.local.search;

import com.lannevan.core.api.query.filter.SearchFilter;
import com.lannevan.core.api.query.filter.TimeFrameFilter;
import com.lannevan.core.api.query.SearchContext;
import com.lannevan.core.api.provider.QueryService;
import com.lannevan.core.api.range.StreamCallback;
import com.lannevan.core.api.result.handler.ReportLevel;
import com.lannevan.core.api.result.handler.SearchOptions;
import com.lannevan.core.api.result.handler.SearchReporter;
import com.lannevan.core.api.validation.SearchContextValidator;
import com.lannevan.core.kernel.engine.executor.optimizer.SearchOptimizer;
import com.lannevan.core.kernel.util.size.SearchSizeCalculator;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file.LocalPath;

import java.util.Calendar;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

/**
 * Decides whether the search of a local file can be skipped because the time
 * frame of the file lies outside the time frame of the search filters.
 */
class LocalSearchTimeFrameOptimizer implements SearchOptimizer {

	private static final Logger logger = Logger.getLogger(LocalSearchTimeFrameOptimizer.class);

	private static final String[] MESSAGES = decodeMessages("", "", "", "", "", "");

	private static final long MIN_REDUCED_SIZE = 1_000_000;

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

	private final StreamCallback timeRange;

	private final SearchReporter reporter;

	private final LocalFilePath search;

	private final SearchOptions options;

	private final SearchContext context;

	private final QueryService<LocalFilePath> timeFrameProvider;

	private Boolean cachedResult = null;

	private Calendar toBorderTime = null;

	private Calendar fromBorderTime = null;

	LocalSearchTimeFrameOptimizer(LocalFilePath search, SearchContext context,
			QueryService<LocalFilePath> timeFrameProvider, SearchOptions options, SearchReporter reporter) {
		boolean optimizationFlag = LocalSearchExecutor.optimizationFlag;
		this.search = search;
		this.context = context;
		this.timeFrameProvider = timeFrameProvider;
		this.options = options;
		this.timeRange = options.getTimeRange();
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
	public boolean canOptimize(StreamCallback range) {
		Assert.isTrue(range == timeRange);
		if (range.isLifetime()) { // Return fast if range is lifetime
			return enabledFlag;
		}
		if (cachedResult == null) {
			cachedResult = passesAllChecks();
			logger.info(String.format(MESSAGES[4], search.getDisplayName(),
					cachedResult.toString()));
		}
		return cachedResult;
	}

	private boolean passesAllChecks() {
		try {
			checkMinimumSize();
			checkSupportedContext();
			checkNoRestriction();
			return context.getFilters(SearchFilter.class).stream().map(this::checkFilter).reduce(enabledFlag,
					(acc, value) -> acc && value);
		} catch (CannotOptimizeException e) {
			logger.info(e.getMessage() + " " + search.getDisplayName());
			return disabledFlag;
		}
	}

	private void checkMinimumSize() throws CannotOptimizeException {
		if (SearchSizeCalculator.calculateSize(search) <= MIN_REDUCED_SIZE) {
			throw new CannotOptimizeException(MESSAGES[2]);
		}
	}

	private void checkSupportedContext() throws CannotOptimizeException {
		if (!SearchContextValidator.isSupported(context)) {
			throw new CannotOptimizeException(MESSAGES[5]);
		}
	}

	private void checkNoRestriction() throws CannotOptimizeException {
		if (search.isNotArchive()) {
			throw new CannotOptimizeException(MESSAGES[3]);
		}
	}

	private boolean checkFilter(SearchFilter filter) {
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
			if (timeRange.isLifetime()) {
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
			if (timeRange.isLifetime()) {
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
			toBorderTime = timeFrameProvider.getToBorderTime(search, options);
		}
		return toBorderTime;
	}

	private Calendar getFromBorderTime() {
		if (fromBorderTime == null) {
			fromBorderTime = timeFrameProvider.getFromBorderTime(search, options);
		}
		return fromBorderTime;
	}

	private void reportResult(String reason) {
		String text = reason + " " + search.getDisplayName();
		logger.info(text);
		reporter.report(ReportLevel.INFO, text);
	}

}
