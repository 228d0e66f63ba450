/*
 * Assembles an `EntryBuilder` for one data source from the requested search, split and filter
 * modes. The splitter uses an `EntrySplitter` only when splitting is on, and the filter is dropped
 * in some cases when filtering is off. The reporter and a provider wrapped by
 * `LogLevelIdentifierFactory` are always passed along. Each call builds a new session, while
 * config, filter, provider and reporter are shared by every session.
 */
package com.lannevan.core.shell.search;

import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.h.Operation;
import com.lannevan.core.api.filter.text.TextFilter;
import com.lannevan.core.api.h.a.b.BeginsWithFilter;
import com.lannevan.core.api.h.a.b.EndsWithFilter;
import com.lannevan.core.api.search.engine.SearchConfig;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.parsing.Splitter;
import com.lannevan.core.api.parsing.EntryLoader;
import com.lannevan.core.kernel.entry.EntryBuilder;
import com.lannevan.core.kernel.loglevel.LogLevelIdentifierFactory;
import com.lannevan.core.kernel.split.SplitFactory;
import com.lannevan.core.shell.datasource.ShellPath2;
import com.lannevan.core.shell.search.session.options.FilterMode;
import com.lannevan.core.shell.search.session.options.SearchMode;
import com.lannevan.core.shell.search.session.options.SplitMode;

import java.util.Optional;

/**
 * Builds search sessions for a data source from the requested search, split and filter modes.
 */
class SearchSessionFactory
{
	private final ShellPath2 config;

	private final Filter filter;

	private final SearchConfig provider;

	private final EventLogger reporter;

	SearchSessionFactory(final ShellPath2 config, final Filter filter, final SearchConfig provider,
		final EventLogger reporter)
	{
		this.config = config;
		this.filter = filter;
		this.provider = provider;
		this.reporter = reporter;
	}

	EntryBuilder createSession(final SearchMode searchMode, final SplitMode splitMode, final FilterMode filterMode)
	{
		final Optional<Splitter> splitter = createSplitter(searchMode, splitMode, config, reporter);
		final Optional<Filter> usableFilter = applyFilter(searchMode, filterMode, filter);
		// `Optional.of` throws if `reporter` is null.
		final Optional<EventLogger> usableReporter = Optional.of(reporter);
		final Optional<EntryLoader> decoratedProvider = Optional.of(LogLevelIdentifierFactory.create(provider));

		return new EntryBuilder(config, splitter, usableFilter, usableReporter, decoratedProvider);
	}

	private Optional<Splitter> createSplitter(final SearchMode searchMode, final SplitMode splitMode,
		final ShellPath2 config, final EventLogger reporter)
	{
		// Only `SplitMode.ON` installs the custom line parser; every other mode leaves splitting
		// to the factory's default.
		if (splitMode == SplitMode.ON)
		{
			return SplitFactory.create(config, new EntrySplitter(config, searchMode, reporter));
		}
		else
		{
			return SplitFactory.create(config);
		}
	}

	private Optional<Filter> applyFilter(final SearchMode searchMode, final FilterMode filterMode,
		final Filter filter)
	{
		// Only plain `SEARCH_GREP` counts as on disk; `SEARCH_GREP_AWK` does not.
		boolean isOnDisk = searchMode == SearchMode.SEARCH_GREP;

		// With filtering off, the filter is kept only for an on-disk grep whose filter is usable;
		// with any other filter mode it is always kept.
		if (filterMode == FilterMode.OFF && (!isOnDisk || !isFilterUsable(filter)))
		{
			return Optional.empty();
		}

		return Optional.of(filter);
	}

	private boolean isFilterUsable(final Filter filter)
	{
		// A filter is usable when it has a begins-with or ends-with part, or groups with OR over
		// at least one case-sensitive text filter. For example, an AND filter of plain text
		// filters is not usable.
		return !(hasNoAnchors(filter) && !hasCaseSensitiveOr(filter));
	}

	private boolean hasNoAnchors(final Filter filter)
	{
		return filter.ofType(BeginsWithFilter.class).isEmpty()
			&& filter.ofType(EndsWithFilter.class).isEmpty();
	}

	private Boolean hasCaseSensitiveOr(final Filter filter)
	{
		// Any grouping other than OR yields false, whatever text filters are present.
		if (filter.getGroupingOperation() != Operation.OR)
		{
			return false;
		}

		return filter.ofType(TextFilter.class).stream().anyMatch(TextFilter::isCaseSensitive);
	}

}
