/*
 * Tails a remote data source by running a loaded shell script followed by a one-line command built
 * from the task's current position. The shell's output is read in chunks by a ShellOutputReader
 * inside a ChunkReadTask, and each chunk goes through the inner callback. The first output line is
 * a header that the callback parses to update the outer task's shared position and range fields.
 * The callback then rebases the positions of later chunks onto the source offset and hands them to
 * the parent callback. createReader must run before reading, and within a run the header must
 * arrive before any data.
 */
package com.lannevan.core.shell.d.d;

import com.lannevan.core.api.ApiException;
import com.lannevan.core.api.ResponseException;
import com.lannevan.core.api.ProtocolException;
import com.lannevan.core.api.parsing.chunk.ReadChunk;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.api.task.PrimaryTask;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.tail.TailOffsetRange;
import com.lannevan.core.api.tail.TailTaskState;
import com.lannevan.core.kernel.entry.EntryBuilder;
import com.lannevan.core.kernel.rules.DenyRule;
import com.lannevan.core.kernel.pipeline.read.chunk.ChunkReadTask;
import com.lannevan.core.kernel.tail.AbstractTailTask;
import com.lannevan.core.shell.datasource.ShellPath2;
import com.lannevan.core.shell.reader.ShellOutputReader;
import com.lannevan.core.shell.scripts.ShellScriptLoader;
import com.lannevan.core.shell.session.ShellConfig;
import com.lannevan.core.shell.session.ShellFactory;

import org.springframework.util.Assert;

/**
 * {@link ShellTailTask} implements tailing as shell operation.
 */
class ShellTailTask extends AbstractTailTask<ShellPath2> implements PrimaryTask {

	/**
	 * Decoded once at class load; entry 0 selects the script, entry 1 prefixes the logged command
	 * and entry 2 is the command format.
	 */
	private static final String[] strings = decode(new int[]{68, 61, 63, 2, 73}, "", "", "");

    private final ShellFactory shell;
    private final String script;

    /**
     * @param taskManager  task manager
     * @param shell        session
     * @param scriptLoader script loader to obtain command to execute
     * @param entryBuilder builds the entries of the monitored data source
     * @param startOffset  start offset
     * @param callback     record collector
     */
    ShellTailTask(TaskManager taskManager,
                  ShellFactory shell,
                  ShellScriptLoader scriptLoader, EntryBuilder entryBuilder,
                  int startOffset,
                  ValueLogger<ResultEntry> callback,
                  TailTaskState state) {
        super(taskManager, entryBuilder, startOffset, callback, state);
        this.shell = shell;
		// Set after the super call, so it replaces any chunk size the parent constructor chose;
		// createChunkReader passes it to the reader.
		this.chunkSize = 100_000;
        // The script is loaded once here and reused by every later buildCommand call.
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
                // The key index wraps with the modulo, so with a five-element key the character at
                // position 7 is XORed with key[2].
                chars[position] = (char) (chars[position] ^ key[position % key.length]);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    private ChunkReadTask createChunkReader() {
        // Bound to this task's current fields, so a new callback with fresh header state is made
        // each time a reader is created.
        ShellTailChunkCallback callback = new ShellTailChunkCallback(this.dataSource, this.taskManager, this.collector);
        ShellConfig config = ShellConfig.builder()
                .command(buildCommand())
                .encoding(source.getFileSystemPath().getEncoding())
                .build();
		ShellOutputReader reader = new ShellOutputReader(this.shell, config, this.chunkSize, this.maxChunkSize, source,
				callback);
        // The reader produces chunks and the collector receives them.
        return new ChunkReadTask(reader, collector, new DenyRule());
    }

    @Override
    protected void createReader() {
        this.chunkReader = createChunkReader();
    }

    private String buildCommand() {
		// The script text comes first and the command line follows on its own line.
		StringBuilder builder = new StringBuilder().append(this.script).append("\n");
        // An unknown position means the header must supply the marker instead of the command.
        boolean readSinceMarker = this.position.isKnown();

        String conditional = "";
        // The marker is passed only when the position is known and carries one; otherwise an empty
        // string fills that slot.
        if (readSinceMarker && this.position.getMarker() != null) {
            conditional = this.position.getMarker();
        }

		// Format arguments in order: start offset, current offset, path, the read-since-marker
		// flag, then the marker.
		String command = String.format(strings[2], Integer.toString(this.startOffset),
				Long.toString(this.position.getOffset()), this.source.getPath(), Boolean.toString(readSinceMarker),
				conditional);
		// Logs the command line without the script before it is returned.
		this.onMessage(new StringBuilder(strings[1]).append(command).toString());

        builder.append(command);
        return builder.toString();
    }

    private class ShellTailChunkCallback extends TailChunkCallback {

        /**
         * Decoded once at class load; the entries serve as message formats, log prefixes and
         * header sentinels.
         */
        private static final String[] messages = decode(new int[]{113, 13, 114, 114, 69},
                "", "", "", "", "", "", "", "", "", "", "");

        private static final int FIELD_COUNT = 4;

        /**
         * Holds header text across chunks until a newline arrives; it is cleared once the header
         * is parsed.
         */
        private final StringBuilder pending = new StringBuilder();
        private boolean started = false;
        /**
         * Source offset that corresponds to stream position 0; it is -1 when the header reports
         * failure.
         */
        private long start;
        private long offset;
        /**
         * Byte length of the expected range, set only when the header asks for a marker.
         */
        private long remaining = 0;
        private boolean finished = false;

        private ShellTailChunkCallback(EntryBuilder reader, TaskManager connection,
                                       ValueLogger<ResultEntry> consumer) {
            super(reader, connection, consumer);
        }

        @Override
        public void write(ReadChunk input) {
            // A null result means the chunk held only header text and there is nothing to forward.
            ReadChunk chunk = stripHeader(input);
            if (chunk == null) {
                return;
            }
            if (chunk.isLastChunk()) {

                // Raised only when a range length was expected and the finished flag is still
                // unset when the last chunk arrives.
                if (this.remaining > 0 && !this.finished) {
                    throw new ResponseException(String.format(messages[10],
                            ShellTailTask.this.source.getPath(),
                            ShellTailTask.this.source.getDataSource().getDescription(), this.remaining));
                }
            } else {
                this.finished = true;
            }
            super.write(chunk);
        }

        private ReadChunk stripHeader(ReadChunk input) {
			if (!this.started) {
                // A last chunk that arrives before a full header line is a protocol error.
                if (input.isLastChunk()) {
					throw new ProtocolException(String.format(messages[9], ShellTailTask.this.source.getPath(),
							ShellTailTask.this.source.getDataSource()));
                }
				Assert.isTrue(input.getLength() > 0);
                String content = input.getText();
				final int index = content.indexOf('\n');
                if (index < 0) {
                    this.pending.append(content);
					// Caps the buffered header at 300 characters so output without a newline
					// cannot grow it without limit.
					if (this.pending.toString().length() > 300) {

						throw new ProtocolException(String.format(messages[8],
								ShellTailTask.this.source.getPath(), ShellTailTask.this.source.getDataSource()));
                    }
                    return null;
                }

				// The newline is kept, so the header length used for start includes it.
				this.pending.append(content.substring(0, index + 1));
                String marker = this.pending.toString();
                parseHeader(marker);
                this.started = true;
                this.pending.setLength(0);
                if (input.getLength() > index + 1) {
					// Any data after the newline is forwarded from index + 1, positioned at the
					// parsed offset.
					return ReadChunk.toBuilder(input).setOffset(index + 1).setLength(input.getLength() - (index + 1)).withPosition(offset).build();
                }
                return null;

            } else {
				// Example: a 20-character header with offset 1000 gives start 980, so stream
				// position 20 maps to 1000; a start of -1 marks every position unknown.
				final long start = this.start >= 0 ? this.start + input.getPosition() : -1;
				return ReadChunk.toBuilder(input).withPosition(start).build();
            }
        }

        private void parseHeader(String markerString) {
			String strip = markerString.trim();
			String[] fields = strip.split("");

			int position = 0;

            // The header must have exactly four fields: success, expect marker, global offset and
            // remote marker.
            if (fields.length != FIELD_COUNT) {
                throw new ApiException(String.format(messages[2], markerString));
            }

            final TailOffsetRange marker;
            final boolean success = Boolean.parseBoolean(fields[position++]);
            if (success) {
                final boolean expectMarker = Boolean.parseBoolean(fields[position++]);
                final long globalOffset = Long.parseLong(fields[position++]);
                final String remoteMarker = fields[position];
				ShellTailTask.this.onMessage(new StringBuilder(messages[0]).append(globalOffset).toString());
				ShellTailTask.this.onMessage(new StringBuilder(messages[1]).append(remoteMarker).toString());
				ShellTailTask.this.onMessage(new StringBuilder(messages[4]).append(expectMarker).toString());
                if (expectMarker) {
					// A sentinel remote marker means no marker exists remotely, which is allowed
					// only when no position was known.
					if (remoteMarker.equals(messages[3])) {
						Assert.isTrue(!ShellTailTask.this.position.isKnown());
                        marker = TailOffsetRange.from(globalOffset);
                    } else {
                        marker = TailOffsetRange.ofMarker(globalOffset, remoteMarker);
                    }

					// remaining is the length of the range from the old position to the new
					// marker, and write checks it.
					this.remaining = ShellTailTask.this.computeRange(ShellTailTask.this.position, marker).length();
                } else {
					// Without a marker request the task must already know its position, and the
					// remote marker must equal the other sentinel.
					Assert.isTrue(ShellTailTask.this.position.isKnown());
					Assert.isTrue(remoteMarker.equals(messages[7]), new StringBuilder(messages[5]).append(remoteMarker).append(messages[6]).append(markerString)
                            .toString());

                    marker = TailOffsetRange.from(globalOffset);
                }

				// A known offset is kept; otherwise, for example, global offset 5000 with start
				// offset 200 gives 4800.
				this.offset = ShellTailTask.this.position.getOffset() >= 0 ? ShellTailTask.this.position.getOffset() : globalOffset - ShellTailTask.this.startOffset;
				this.start = this.offset - markerString.length();
            } else {
                // On failure the position becomes missing and later chunk positions become -1.
                marker = TailOffsetRange.missing();
                this.offset = -1;
                this.start = -1;
            }

			//  Remember the gap to the new position, then move to it
			ShellTailTask.this.range = ShellTailTask.this.computeRange(ShellTailTask.this.position, marker);
			// The next buildCommand starts from this marker.
			ShellTailTask.this.position = marker;
		}
	}
}
