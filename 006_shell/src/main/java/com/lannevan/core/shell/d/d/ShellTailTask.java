package com.lannevan.core.shell.d.d;

import com.lannevan.core.api.ApiException;
import com.lannevan.core.api.DataException;
import com.lannevan.core.api.MalformedDataException;
import com.lannevan.core.api.read.chunk.ReadChunk;
import com.lannevan.core.api.remote.RemoteConnection;
import com.lannevan.core.api.remote.RemoteTask;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.sink.ResultSink;
import com.lannevan.core.api.tail.TailPosition;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.kernel.monitor.MonitoredSource;
import com.lannevan.core.kernel.tail.reading.policy.DefaultReadPolicy;
import com.lannevan.core.kernel.tail.reading.runner.ChunkReader;
import com.lannevan.core.kernel.tail.task.AbstractTailTask;
import com.lannevan.core.shell.datasource.ShellPath2;
import com.lannevan.core.shell.reader.ShellOutputReader;
import com.lannevan.core.shell.scripts.ShellScriptLoader;
import com.lannevan.core.shell.session.ShellConfig;
import com.lannevan.core.shell.session.ShellFactory;

import org.springframework.util.Assert;

/**
 * {@link ShellTailTask} implements tailing as shell operation.
 */
class ShellTailTask extends AbstractTailTask<ShellPath2> implements RemoteTask {

	private static final String[] strings = decode(new int[]{68, 61, 63, 2, 73}, "", "", "");

    private final ShellFactory shell;
    private final String script;

    /**
     * @param connection   connection
     * @param shell        session
     * @param scriptLoader script loader to obtain command to execute
     * @param reader       monitored data source
     * @param client       record collector
     */
    ShellTailTask(RemoteConnection connection,
                  ShellFactory shell,
                  ShellScriptLoader scriptLoader, MonitoredSource reader,
                  int maxRetries,
                  ResultSink<ResultEntry> client,
                  TailTaskState state) {
        super(connection, reader, maxRetries, client, state);
        this.shell = shell;
		this.readLimit = 100_000L;
        this.script = scriptLoader.getScript(strings[0]);
    }

    /**
     * Reverses the XOR masking of the string constants, cycling through the key per character.
     */
    private static String[] decode(int[] key, String... encoded) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                chars[position] = (char) (chars[position] ^ key[position % key.length]);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    private ChunkReader createChunkReader() {
        ShellTailChunkCallback callback = new ShellTailChunkCallback(this.source, this.connection, this.consumer);
        ShellConfig config = ShellConfig.builder()
                .command(buildCommand())
                .encoding(((ShellPath2) path).getSettings().getEncoding())
                .build();
		ShellOutputReader reader = new ShellOutputReader(this.shell, config, this.executor, this.monitor, (ShellPath2) path,
				callback);
        return new ChunkReader(reader, consumer, new DefaultReadPolicy());
    }

    @Override
    protected void initialize() {
        this.chunkReader = createChunkReader();
    }

    private String buildCommand() {
		StringBuilder builder = new StringBuilder().append(this.script).append("\n");
        boolean readSinceMarker = this.readSinceMarker;

        String conditional = "";
        if (readSinceMarker && this.position.getMarker() != null) {
            conditional = this.position.getMarker();
        }

		String command = String.format(strings[2], Integer.toString(this.padding),
				Long.toString(this.position.getOffset()), ((ShellPath2) this.path).getPath(), Boolean.toString(readSinceMarker),
				conditional);
		this.log(new StringBuilder(strings[1]).append(command).toString());

        builder.append(command);
        return builder.toString();
    }

    private class ShellTailChunkCallback extends TailChunkCallback {

        private static final String[] messages = decode(new int[]{113, 13, 114, 114, 69},
                "", "", "", "", "", "", "", "", "", "", "");

        private static final int FIELD_COUNT = 4;

        private final StringBuilder pending = new StringBuilder();
        private boolean started = false;
        private long start;
        private long offset;
        private long remaining = 0;
        private boolean finished = false;

        private ShellTailChunkCallback(MonitoredSource reader, RemoteConnection connection,
                                       ResultSink<ResultEntry> consumer) {
            super(reader, connection, consumer);
        }

        @Override
        public void onChunk(ReadChunk input) {
            ReadChunk chunk = stripHeader(input);
            if (chunk == null) {
                return;
            }
            if (chunk.isLast()) {

                if (this.remaining > 0 && !this.finished) {
                    throw new DataException(String.format(messages[10],
                            ((ShellPath2) ShellTailTask.this.path).getPath(),
                            ((ShellPath2) ShellTailTask.this.path).getSource().getDescription(), this.remaining));
                }
            } else {
                this.finished = true;
            }
            super.onChunk(chunk);
        }

        private ReadChunk stripHeader(ReadChunk input) {
			if (!this.started) {
                if (input.isLast()) {
					throw new MalformedDataException(String.format(messages[9], ((ShellPath2) ShellTailTask.this.path).getPath(),
							((ShellPath2) ShellTailTask.this.path).getSource()));
                }
				Assert.isTrue(input.getLength() > 0);
                String content = input.getText();
				final int index = content.indexOf('\n');
                if (index < 0) {
                    this.pending.append(content);
					if (this.pending.toString().length() > 300) {

						throw new MalformedDataException(String.format(messages[8],
								((ShellPath2) ShellTailTask.this.path).getPath(), ((ShellPath2) ShellTailTask.this.path).getSource()));
                    }
                    return null;
                }

				this.pending.append(content.substring(0, index + 1));
                String marker = this.pending.toString();
                parseHeader(marker);
                this.started = true;
                this.pending.setLength(0);
                if (input.getLength() > index + 1) {
					return ReadChunk.from(input).dataOffset(index + 1).dataLength(input.getLength() - (index + 1)).position(offset).build();
                }
                return null;

            } else {
				final long start = this.start >= 0 ? this.start + input.getPosition() : -1;
				return ReadChunk.from(input).position(start).build();
            }
        }

        private void parseHeader(String markerString) {
			String strip = markerString.trim();
			String[] fields = strip.split("");

			int position = 0;

            if (fields.length != FIELD_COUNT) {
                throw new ApiException(String.format(messages[2], markerString));
            }

            final TailPosition marker;
            final boolean success = Boolean.parseBoolean(fields[position++]);
            if (success) {
                final boolean expectMarker = Boolean.parseBoolean(fields[position++]);
                final long globalOffset = Long.parseLong(fields[position++]);
                final String remoteMarker = fields[position];
				ShellTailTask.this.log(new StringBuilder(messages[0]).append(globalOffset).toString());
				ShellTailTask.this.log(new StringBuilder(messages[1]).append(remoteMarker).toString());
				ShellTailTask.this.log(new StringBuilder(messages[4]).append(expectMarker).toString());
                if (expectMarker) {
					if (remoteMarker.equals(messages[3])) {
						Assert.isTrue(!ShellTailTask.this.readSinceMarker);
                        marker = TailPosition.ofOffset(globalOffset);
                    } else {
                        marker = TailPosition.ofMarker(globalOffset, remoteMarker);
                    }

					this.remaining = ShellTailTask.this.gap(ShellTailTask.this.position, marker).getLength();
                } else {
					Assert.isTrue(ShellTailTask.this.readSinceMarker);
					Assert.isTrue(remoteMarker.equals(messages[7]), new StringBuilder(messages[5]).append(remoteMarker).append(messages[6]).append(markerString)
                            .toString());

                    marker = TailPosition.ofMarkedOffset(globalOffset);
                }

				this.offset = ShellTailTask.this.position.getOffset() >= 0 ? ShellTailTask.this.position.getOffset() : globalOffset - ShellTailTask.this.padding;
				this.start = this.offset - markerString.length();
            } else {
                marker = TailPosition.none();
                this.offset = -1;
                this.start = -1;
            }

			//  Remember the gap to the new position, then move to it
			ShellTailTask.this.lastGap = ShellTailTask.this.gap(ShellTailTask.this.position, marker);
			ShellTailTask.this.position = marker;
		}
	}
}
