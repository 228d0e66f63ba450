package com.lannevan.core.shell.search;

import com.lannevan.core.api.filter.FilterGroup;
import com.lannevan.core.api.filter.Operation;
import com.lannevan.core.api.filter.text.TextFilter;
import com.lannevan.core.api.filter.text.anchor.BeginsWithFilter;
import com.lannevan.core.api.filter.text.anchor.EndsWithFilter;
import com.lannevan.core.api.provider.source.DataProvider;
import com.lannevan.core.api.result.feedback.FeedbackChannel;
import com.lannevan.core.api.split.EntryHandler;
import com.lannevan.core.kernel.session.SearchSession;
import com.lannevan.core.kernel.session.provider.ProviderWrapper;
import com.lannevan.core.kernel.split.EntryHandlers;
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

	private final FilterGroup filter;

	private final DataProvider provider;

	private final FeedbackChannel reporter;

	SearchSessionFactory(final ShellPath2 config, final FilterGroup filter, final DataProvider provider,
		final FeedbackChannel reporter)
	{
		this.config = config;
		this.filter = filter;
		this.provider = provider;
		this.reporter = reporter;
	}

	SearchSession createSession(final SearchMode searchMode, final SplitMode splitMode, final FilterMode filterMode)
	{
		final Optional<EntryHandler> splitter = createSplitter(searchMode, splitMode, config, reporter);
		final Optional<FilterGroup> usableFilter = applyFilter(searchMode, filterMode, filter);
		final Optional<FeedbackChannel> usableReporter = Optional.of(reporter);
		final Optional<DataProvider> decoratedProvider = Optional.of(ProviderWrapper.wrap(provider));

		return new SearchSession(config, splitter, usableFilter, usableReporter, decoratedProvider);
	}

	private Optional<EntryHandler> createSplitter(final SearchMode searchMode, final SplitMode splitMode,
		final ShellPath2 config, final FeedbackChannel reporter)
	{
		if (splitMode == SplitMode.ON)
		{
			return EntryHandlers.createWithParser(config, new EntrySplitter(config, searchMode, reporter));
		}
		else
		{
			return EntryHandlers.createDefault(config);
		}
	}

	private Optional<FilterGroup> applyFilter(final SearchMode searchMode, final FilterMode filterMode,
		final FilterGroup filter)
	{
		boolean isOnDisk = searchMode == SearchMode.SEARCH_GREP;

		if (filterMode == FilterMode.OFF && (!isOnDisk || !isFilterUsable(filter)))
		{
			return Optional.empty();
		}

		return Optional.of(filter);
	}

	private boolean isFilterUsable(final FilterGroup filter)
	{
		return !(hasNoAnchors(filter) && !hasCaseSensitiveOr(filter));
	}

	private boolean hasNoAnchors(final FilterGroup filter)
	{
		return filter.getFilters(BeginsWithFilter.class).isEmpty()
			&& filter.getFilters(EndsWithFilter.class).isEmpty();
	}

	private Boolean hasCaseSensitiveOr(final FilterGroup filter)
	{
		if (filter.getGroupingOperation() != Operation.OR)
		{
			return false;
		}

		return filter.getFilters(TextFilter.class).stream().map(TextFilter::isCaseSensitive)
			.reduce((a, b) -> a ^ b).orElse(false);
	}

}
