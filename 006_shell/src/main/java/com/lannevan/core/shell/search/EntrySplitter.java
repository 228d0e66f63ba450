/*
 * Turns the lines a shell search emits into chunk results that carry a line number and an offset,
 * and rewrites search expressions so they fit the configured entry delimiter. The constructor
 * compiles one pattern from the split strategy, and both `convert` and `parse` branch on that same
 * strategy. `parse` runs in three steps: validation, a pattern match, and building the result from
 * the captured groups. For grep modes the two numbers can be swapped and the offset scaled using
 * the data source's detection result. Malformed input is not skipped but raised as a
 * `ContextException` through `fail`.
 */
package com.lannevan.core.shell.search;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.ContextException;
import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.util.ChunkResult;
import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.entry.log.MessageSink;
import com.lannevan.core.api.parsing.TextConverter;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.shell.datasource.ShellPath2;
import com.lannevan.core.shell.search.session.options.SearchMode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the lines of a shell search into entry results, using a pattern chosen by the entry delimiter of
 * the split strategy.
 */
class EntrySplitter implements TextConverter
{
	private final ShellPath2 config;

	private final SearchMode searchMode;

	private final MessageSink reporter;

	/**
	 * Compiled once by the constructor; how many capturing groups it has decides which branch
	 * `parse` takes.
	 */
	private final Pattern pattern;

	/**
	 * Set after the first size message, so each splitter logs that message at most once.
	 */
	private boolean feedbackReported = false;

	/** Encoded message and pattern texts, decoded once when the class is loaded. */
	private static final String[] TEXT = {
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
	};

	EntrySplitter(final ShellPath2 config, final SearchMode searchMode, final MessageSink reporter)
	{
		// Guava's `checkNotNull` throws `NullPointerException` here, before any field is assigned.
		Preconditions.checkNotNull(config.getSplitStrategy(), TEXT[8]);
		this.config = config;
		this.searchMode = searchMode;
		this.reporter = reporter;
		// A newline delimiter takes precedence over the delimiter location; any location other
		// than `BEGINNING` or `END` is rejected.
		if (config.getSplitStrategy().isEntryDelimiterNewline())
		{
			pattern = Pattern.compile(TEXT[11]);
		}
		else
		{
			if (config.getSplitStrategy().getEntryDelimiterLocation()
					.equals(SplitStrategy.EntryDelimiterLocation.BEGINNING))
			{
				pattern = Pattern.compile(TEXT[10]);
			}
			else if (config.getSplitStrategy().getEntryDelimiterLocation()
					.equals(SplitStrategy.EntryDelimiterLocation.END))
			{
				pattern = Pattern.compile(TEXT[9]);
			}
			else
			{
				throw new IllegalArgumentException();
			}
		}
	}

	@Override
	public String convert(String line)
	{
		if (config.getSplitStrategy().isEntryDelimiterNewline())
		{
			return line;
		}

		String prefix = "";
		if (line.charAt(0) == '^')
		{
			prefix = "";
			line = line.substring(1);
		}

		if (config.getSplitStrategy().getEntryDelimiterLocation().equals(SplitStrategy.EntryDelimiterLocation.BEGINNING))
		{
			line = TEXT[6] + line;
		}
		else if (config.getSplitStrategy().getEntryDelimiterLocation().equals(SplitStrategy.EntryDelimiterLocation.END))
		{
			line = line + TEXT[7];
		}
		else
		{
			throw new IllegalArgumentException();
		}

		return prefix + line;
	}

	@Override
	public ChunkResult parse(final String line)
	{
		// Null means the line is skipped; lines that are malformed have already thrown inside
		// `findMatch`.
		final Matcher matcher = findMatch(line);

		if (matcher == null)
		{
			return null;
		}

		ChunkResult entry = null;

		// `groupCount` counts the pattern's capturing groups, not what this line matched, so the
		// branch is fixed per splitter.
		if (matcher.groupCount() == 2)
		{
			entry = buildResultWithText(Long.parseLong(matcher.group(1)), Long.parseLong(matcher.group(2)),
					matcher.replaceFirst(""));
		}
		else if (matcher.groupCount() == 3)
		{
			// The first group replaces the match; past the first line a leading delimiter becomes a newline.
			String substitution = matcher.group(1);
			entry = buildResult(Long.parseLong(matcher.group(2)), Long.parseLong(matcher.group(3)));
			if (config.getSplitStrategy().getEntryDelimiterLocation().equals(SplitStrategy.EntryDelimiterLocation.BEGINNING))
			{
				if (entry.getLineNumber() > 1) {
					substitution = "\n";
				}
			}
			entry.setText(matcher.replaceFirst(substitution));
		}
		else
		{
			fail(TEXT[0], pattern, config.toString(), line);
		}
		// A result is only reached here when a branch built one, because `fail` always throws.
		reportFeedback(entry);
		return entry;
	}

	private Matcher findMatch(final String line)
	{
		// Empty lines throw inside `isValidEntry`; a bare "\n" is skipped only for a newline
		// delimiter at `BEGINNING`.
		if (!isValidEntry(line))
		{
			return null;
		}
		final Matcher matcher = pattern.matcher(line);
		if (!matcher.find())
		{
			// Unmatched lines that fit `TEXT[2]` are skipped quietly; any other unmatched line
			// throws.
			if (line.matches(TEXT[2]))
			{
				return null;
			}
			fail(TEXT[3], pattern, config.toString(), line);
		}
		return matcher;
	}

	private boolean isValidEntry(final String line)
	{
		if (line.isEmpty())
		{
			fail(TEXT[4], pattern, config.toString());
		}
		else if ("\n".equals(line))
		{
			if (config.getSplitStrategy().isEntryDelimiterNewline()
					&& config.getSplitStrategy().getEntryDelimiterLocation()
							.equals(SplitStrategy.EntryDelimiterLocation.BEGINNING))
			{
				return false;
			}
			fail(TEXT[5], pattern, config.toString());
			return true;
		}
		return true;
	}

	private ChunkResult buildResultWithText(long firstNumber, long secondNumber, final String text)
	{
		return buildResult(firstNumber, secondNumber).setText(text);
	}

	private ChunkResult buildResult(long firstNumber, long secondNumber)
	{
		// Outside the grep modes the two numbers are used in the order they were captured.
		long lineNumber = firstNumber;
		long offset = secondNumber;
		if (searchMode == SearchMode.SEARCH_GREP || searchMode == SearchMode.SEARCH_GREP_AWK)
		{
			final DetectionResult detectionResult = config.getDataSource().getDetectionResult();

			// grep may report the block offset before the other value
			if (detectionResult.firstGrep == DetectionResult.GrepOffsetFirst.BLOCK)
			{
				// For example, with `BLOCK` first, captured 7 and 3, and a detection count of 512,
				// the line number becomes 3 and the offset 7 × 512 = 3584.
				lineNumber = secondNumber;
				offset = firstNumber;
			}

			final int multiplier = detectionResult.count;
			// A count of 0 or 1 leaves the offset unscaled.
			if (multiplier > 1) {
				offset = offset * multiplier;
			}
		}

		return new ChunkResult(lineNumber, offset);
	}

	private void reportFeedback(final ChunkResult newEntry)
	{
		// Both feedback and size checking must be enabled for a message to be logged.
		if (!config.isFeedbackEnabled() || !config.isSizeCheckEnabled())
		{
			return;
		}

		final DetectionResult detectionResult = config.getDataSource().getDetectionResult();
		if (detectionResult.lineOffset.intValue() != 1)
		{
			return;
		}

		// The comparison is strict, so an offset equal to the threshold logs nothing.
		if (newEntry.getOffset() > config.getSizeThreshold())
		{
			// reported only once per splitter
			if (!feedbackReported)
			{
				final String msg = TEXT[1];
				reporter.log(Severity.INFO_FEEDBACK,
						String.format(msg, newEntry.getOffset(), config.toString(), config.getSizeThreshold()));
				feedbackReported = true;
			}
		}
	}

	private void fail(final String reason, final Object... args)
	{
		// Always throws; `reason` is a format string and the config travels with the exception.
		throw new ContextException(String.format(reason, args), config);
	}

	/**
	 * XORs each character with a key that cycles through five values by position, then interns the
	 * result.
	 */
	private static String decode(final String encoded)
	{
		final char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			final int key;
			switch (index % 5)
			{
				case 0:
					key = 67;
					break;
				case 1:
					key = 33;
					break;
				case 2:
					key = 50;
					break;
				case 3:
					key = 48;
					break;
				default:
					key = 90;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}
