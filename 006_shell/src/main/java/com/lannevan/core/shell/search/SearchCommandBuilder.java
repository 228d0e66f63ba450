package com.lannevan.core.shell.search;

import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.h.Operation;
import com.lannevan.core.api.h.b.HasAbsoluteFilter;
import com.lannevan.core.api.offset.OffsetMode;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.util.FilterCodec;
import com.lannevan.core.shell.datasource.ShellPath2;
import com.lannevan.core.shell.scripts.ShellScriptLoader;
import com.lannevan.core.shell.session.ShellConfig;
import com.lannevan.core.shell.session.ShellConfigBuilder;
import com.lannevan.core.shell.session.ShellListener;

import java.util.List;

/**
 * Builds the {@link ShellConfig} of one shell search, the same way the host detection runs its script.
 * <p>
 * The search script is a bundled encoded resource (the script loader's default script). The command text is that
 * script; the search settings are written to its standard input as simple {@code name=value} lines: {@code path},
 * {@code encoding}, {@code groupingOperation}, {@code offsetMode}, {@code filter} (the {@link FilterCodec} form, one
 * line per line of it) and, when the request has time-range filters and the path a date format, {@code dateSettings}
 * and {@code dateScript} (the output of {@link DateScriptBuilder}, one line per line of it).
 */
class SearchCommandBuilder {

	private final ShellScriptLoader scriptLoader;
	private ShellPath2 path;
	private Filter request;
	private String encoding;
	private Operation groupingOperation;
	private OffsetMode offsetMode;
	private boolean timeRangeOptimization;

	private SearchCommandBuilder(final ShellScriptLoader scriptLoader) {
		this.scriptLoader = scriptLoader;
	}

	static SearchCommandBuilder forLoader(final ShellScriptLoader scriptLoader) {
		return new SearchCommandBuilder(scriptLoader);
	}

	SearchCommandBuilder withPath(final ShellPath2 path) {
		this.path = path;
		return this;
	}

	SearchCommandBuilder withRequest(final Filter request) {
		this.request = request;
		return this;
	}

	SearchCommandBuilder withEncoding(final String encoding) {
		this.encoding = encoding;
		return this;
	}

	SearchCommandBuilder withGroupingOperation(final Operation groupingOperation) {
		this.groupingOperation = groupingOperation;
		return this;
	}

	SearchCommandBuilder withOffsetMode(final OffsetMode offsetMode) {
		this.offsetMode = offsetMode;
		return this;
	}

	/** The listener is not passed on: {@link ShellConfig} has no slot for it. */
	SearchCommandBuilder withListener(final ShellListener listener) {
		return this;
	}

	SearchCommandBuilder withTimeRangeOptimization(final boolean timeRangeOptimization) {
		this.timeRangeOptimization = timeRangeOptimization;
		return this;
	}

	ShellConfig build() {
		final ShellConfigBuilder config = new ShellConfigBuilder().setCommandText(scriptLoader.getDefaultScript())
				.encoding(encoding).setting("path", path.getPath()).setting("encoding", encoding)
				.setting("groupingOperation", groupingOperation).setting("offsetMode", offsetMode)
				.setting("filter", FilterCodec.encode(request));
		final List<HasAbsoluteFilter> filters = request.ofType(HasAbsoluteFilter.class);
		final SplitStrategy splitStrategy = path.getSplitStrategy();
		if (!filters.isEmpty() && splitStrategy != null && splitStrategy.getDateFormat() != null) {
			final StringBuilder dateSettings = new StringBuilder();
			final String dateScript = new DateScriptBuilder(scriptLoader, path.getDataSource())
					.build(dateSettings, filters, splitStrategy, path, timeRangeOptimization);
			config.setting("dateSettings", dateSettings).setting("dateScript", dateScript);
		}
		return config.build();
	}
}
