package com.lannevan.core.shell.exec.fetch;

import com.lannevan.core.api.ApiException;
import com.lannevan.core.api.model.ByteRange;
import com.lannevan.core.shell.datasource.ShellPath2;
import com.lannevan.core.shell.scripts.ShellScriptLoader;
import com.lannevan.core.shell.session.ShellConfig;
import com.lannevan.core.shell.session.ShellConfigBuilder;
import com.lannevan.core.shell.session.ShellProcessResult;

/**
 * Builds the {@link ShellConfig} of one shell fetch, the same way the shell search builds its command.
 * <p>
 * The fetch script is a bundled encoded resource (the script loader's default script). The command text is that script;
 * the fetch settings are written to its standard input as simple {@code name=value} lines: {@code path},
 * {@code encoding}, {@code mode} ({@code from}, {@code last} or {@code range}), {@code offset} and, for a range,
 * {@code end}.
 */
public class ShellFetchCommandFactory {

	private final ShellScriptLoader scriptLoader;

	public ShellFetchCommandFactory(final ShellScriptLoader scriptLoader) {
		this.scriptLoader = scriptLoader;
	}

	/** The content of the path from the offset to its end. */
	public ShellFetchCommand create(final ShellPath2 path, final long offset) {
		return build(path, "from", offset, null);
	}

	/** The last {@code length} bytes of the path. */
	public ShellFetchCommand createLast(final ShellPath2 path, final long length) {
		return build(path, "last", length, null);
	}

	/** The bytes of the path in the range. */
	public ShellFetchCommand createRange(final ShellPath2 path, final ByteRange range) {
		return build(path, "range", range.getStart(), range.getEnd());
	}

	private ShellFetchCommand build(final ShellPath2 path, final String mode, final long offset, final Long end) {
		final String encoding = path.getFileSystemPath().getEncoding();
		final ShellConfigBuilder config = new ShellConfigBuilder().setCommandText(scriptLoader.getDefaultScript())
				.encoding(encoding).setting("path", path.getPath()).setting("encoding", encoding)
				.setting("mode", mode).setting("offset", offset);
		if (end != null) {
			config.setting("end", end);
		}
		return new ShellFetchCommand(config.build());
	}

	/** One fetch command: the shell config to run. */
	public static final class ShellFetchCommand {

		private final ShellConfig command;

		ShellFetchCommand(final ShellConfig command) {
			this.command = command;
		}

		public ShellConfig getCommand() {
			return command;
		}

		/** A failed step of the fetch fails the fetch. */
		public void onFailure(final ApiException e, final ShellProcessResult result) {
			throw e;
		}
	}
}
