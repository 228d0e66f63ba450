/*
 * Runs a search over a data source by launching a shell command and reading its output in chunks.
 * executeSearch builds, in order, a session factory, a chunk callback, the shell command with a
 * ShellOutputBuffer listening to its output, an output reader and a rule. It then submits to
 * primarySink a ChunkReadTask that joins the reader, sink and rule. The nested callback expects
 * the first output line to be a header that selects the search session; it strips that header and
 * forwards the remaining chunks with consecutive indices. The public static controlFlag is read
 * here and in ShellOutputBuffer, so one value is shared by all instances.
 */
package com.lannevan.core.shell.search;

import com.lannevan.core.api.offset.OffsetMode;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.LifecycleSink;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.parsing.chunk.ReadChunk;
import com.lannevan.core.api.task.TaskManager;
import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.search.engine.SearchConfig;
import com.lannevan.core.api.ApiException;
import com.lannevan.core.kernel.pipeline.read.AbstractReadTask;
import com.lannevan.core.kernel.rules.DenyRule;
import com.lannevan.core.kernel.rules.Rule;
import com.lannevan.core.kernel.pipeline.read.chunk.ChunkForwarder;
import com.lannevan.core.kernel.pipeline.read.chunk.ChunkReadTask;
import com.lannevan.core.kernel.timestamp.parser.DateParserUtil;
import com.lannevan.core.shell.session.ShellConfig;
import com.lannevan.core.shell.session.ShellFactory;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellPath2;
import com.lannevan.core.shell.reader.ShellOutputReader;
import com.lannevan.core.shell.scripts.ShellScriptLoader;
import com.lannevan.core.shell.search.impl.header.ContentKind;
import com.lannevan.core.shell.search.session.options.SearchMode;
import com.lannevan.core.shell.search.session.options.SplitMode;
import com.lannevan.core.shell.search.session.options.FilterMode;

public class ShellSearchImpl extends AbstractReadTask<ShellPath2, ResultEntry>
{
    private final ShellFactory shellFactory;
    private final ShellScriptLoader shellScriptLoader;
    private String dateSettings;
    /**
     * Static and mutable: one value shared by every instance and every ShellOutputBuffer, read
     * without synchronization.
     */
    public static int controlFlag;

    /**
     * Sets bufferSize to 256 * 1024 = 262144 and maxBufferSize to 524288; both are handed to each
     * ShellOutputReader created in executeSearch.
     */
    public ShellSearchImpl(ShellFactory shellFactory, ShellScriptLoader shellScriptLoader)
    {
        this.shellFactory = shellFactory;
        this.shellScriptLoader = shellScriptLoader;
        bufferSize = 256 * 1024;
        maxBufferSize = 512 * 1024;
    }
    
    /**
     * Points the reporter at the path's data source, then searches with the default offset mode.
     */
    @Override
    public void process(ShellPath2 path, Filter request, SearchConfig context,
            ValueLogger<ResultEntry> sink, EventLogger reporter)
    {
        reporter.setSource(path.getDataSource());
        executeSearch(path, request, context, sink, reporter, OffsetMode.DEFAULT);
    }

    public void executeSearch(ShellPath2 path, Filter request, SearchConfig context,
            ValueLogger<ResultEntry> sink, EventLogger reporter, OffsetMode offsetMode)
    {
        // Read once, so the check after submission uses the value seen at the start of the call.
        int flag = controlFlag;
        // Hands the date format built from dateSettings and the request, together with the path
        // and sink, to DateParserUtil.warnIfAmbiguous before any part of the search is built;
        // dateSettings stays null until setDefaultDateTimeOutputFormat is called.
        DateParserUtil.warnIfAmbiguous(path, DateParserUtil.DefaultDateFormatHolder.create(dateSettings, request), sink);
        offsetMode = resolveOffsetMode(path, offsetMode);
        SearchSessionFactory sessions = new SearchSessionFactory(path, request, context, reporter);
        ShellSearchChunkCallback callback = new ShellSearchChunkCallback(sessions, secondarySink, sink, path);
        // The command is built before the rule because createResultSink inspects it.
        ShellConfig command = buildSearchCommand(path, request, offsetMode, reporter, context.isTimeRangeSearchOptimizationEnabled());
        ShellOutputReader reader = new ShellOutputReader(shellFactory, command, bufferSize, maxBufferSize, path, callback);
        Rule rule = createResultSink(command, path, request, context, sink);
        ChunkReadTask task = new ChunkReadTask(reader, sink, rule);
        // The task is submitted only after the reader, sink and rule are wired together.
        primarySink.submit(task);
        // When the flag is set, each call also increments the static ShellDataSource.controlFlag.
        if (flag != 0)
            ShellDataSource.controlFlag++;
    }
    
    /**
     * Takes effect only for searches started after this call, because executeSearch reads the
     * field each time.
     */
    public void setDefaultDateTimeOutputFormat(String dateSettings)
    {
        this.dateSettings = dateSettings;
    }

    /**
     * Only the default mode can be changed: when the autofind result of the file-system path
     * reports an encoding mismatch, offsets are switched off with DEFAULT_NO_OFFSETS. Any mode
     * that is not the default is returned as given.
     */
    private OffsetMode resolveOffsetMode(ShellPath2 path, OffsetMode offsetMode)
    {
        if (offsetMode.isDefault() && path.getFileSystemPath().getAutofindResult().isEncodingMismatch())
            return OffsetMode.DEFAULT_NO_OFFSETS;
        return offsetMode;
    }
    
    /**
     * Each command gets its own ShellOutputBuffer reporting to this search's reporter, so buffered
     * output and partial lines are not shared between searches. The encoding comes from the
     * file-system path and the grouping operation from the request.
     */
    private ShellConfig buildSearchCommand(ShellPath2 shellPath, Filter request,
            OffsetMode includeOffsets, EventLogger reporter, boolean optimizeTimeRange)
    {
        return SearchCommandBuilder.forLoader(shellScriptLoader)
                .withPath(shellPath)
                .withRequest(request)
                .withEncoding(shellPath.getFileSystemPath().getEncoding())
                .withGroupingOperation(request.getGroupingOperation())
                .withOffsetMode(includeOffsets)
                .withListener(new ShellOutputBuffer(reporter))
                .withTimeRangeOptimization(optimizeTimeRange)
                .build();
    }
    
    /**
     * An empty command yields a DenyRule; any other command gets the pipeline that buildPipeline
     * makes from the path, request, config and sink.
     */
    private Rule createResultSink(final ShellConfig command, ShellPath2 shellPath, Filter request,
            SearchConfig context, LifecycleSink handler)
    {
        if (command.isEmpty())
            return new DenyRule();
        return buildPipeline(shellPath, request, context, handler);
    }

    /**
     * Sits in front of ChunkForwarder, stripping the header line from the shell output and
     * renumbering the chunks it forwards.
     */
    private static class ShellSearchChunkCallback extends ChunkForwarder
    {
        public ShellSearchChunkCallback(SearchSessionFactory sessions, TaskManager searchContext,
                ValueLogger<ResultEntry> sink,
                ShellPath2 path)
        {
            super(searchContext, sink);
            sessionFactory = sessions;
            this.path = path;
        }

        /**
         * Chunks swallowed by filterFirstLine do not use up an index. Example: if the first chunk
         * holds only part of the header and returns null, the next chunk carrying data is still
         * sent with index 1 and firstChunk true, and the one after it gets index 2.
         */
        @Override
        public void write(ReadChunk chunk)
        {
            chunk = filterFirstLine(chunk);
            if (chunk == null)
                return;
            boolean initial = chunkIndex == 1;
            super.write(ReadChunk.toBuilder(chunk)
                    .setFirstChunk(initial)
                    .setIndex(chunkIndex)
                    .build());
            chunkIndex++;
        }
        
        /**
         * Once the header has been parsed, returns the chunk unchanged. Before that it buffers
         * text up to the first newline, parses it and returns only what follows, or null when
         * nothing follows.
         */
        private ReadChunk filterFirstLine(ReadChunk chunk)
        {
            if (headerSeen)
                return chunk;
            // A last chunk arriving before the header is complete ends the search with an
            // ApiException naming the path and the data source description. This happens even when
            // that chunk contains the newline, because this check comes first.
            if (chunk.isLastChunk())
                throw new ApiException(String.format(MSG[0], path.getPath(), path.getDataSource().getDescription()));
            ReadChunk result = null;
            String input = chunk.getText();
            int startIdx = input.indexOf('\n');
            // No newline yet, so the text is kept until a later chunk brings one. Past 300
            // buffered characters an ApiException is thrown instead of waiting longer.
            if (startIdx < 0)
            {
                lineBuffer.append(input);
                if (lineBuffer.toString().length() > 300)
                    throw new ApiException(String.format(MSG[1], path.getPath(), path.getDataSource().getDescription()));
                return null;
            }
            // The header includes its newline. It is parsed before headerSeen is set, so a header
            // that fails to parse leaves the flag false.
            lineBuffer.append(input.substring(0, startIdx + 1));
            parseHeader(lineBuffer.toString());
            headerSeen = true;
            lineBuffer.setLength(0);
            int limit = chunk.getLength();
            // The rest of the chunk after the newline becomes a new chunk. Example: text
            // "ABCD\nxyz" with length 8 has its newline at 4, so the result has offset 5 and
            // length 3. If the newline is the last character, null is returned and nothing is
            // forwarded.
            if (limit > startIdx + 1)
            {
                result = ReadChunk.toBuilder(chunk)
                        .setOffset(startIdx + 1)
                        .setLength(limit - (startIdx + 1))
                        .build();
            }
            return result;
        }

        private void parseHeader(String line)
        {
            // Splitting on an empty pattern yields one element per character, so after trimming
            // the header must be exactly four characters long. Each one-character part is then
            // looked up as an enum constant name, and valueOf throws IllegalArgumentException for
            // an unknown name.
            String[] parts = line.trim().split("");
            if (parts.length != HEADER_PART_COUNT)
                throw new ApiException(String.format(MSG[2], line));
            int i = 0;
            final SearchMode searchMode = SearchMode.valueOf(parts[i++]);
            // ContentKind is parsed only to check the second part; the result is discarded.
            ContentKind.valueOf(parts[i++]);
            final SplitMode splitMode = SplitMode.valueOf(parts[i++]);
            final FilterMode filterMode = FilterMode.valueOf(parts[i]);
            // The session built from the three modes is stored in entryReader.
            entryReader = sessionFactory.createSession(searchMode, splitMode, filterMode);
        }

        /**
         * Three message formats for the exceptions above: index 0 for output that ends before the
         * header, 1 for a header past 300 characters, 2 for a header with the wrong part count.
         */
        private static final String MSG[];

        private static final int HEADER_PART_COUNT = 4;
        private final SearchSessionFactory sessionFactory;
        private final ShellPath2 path;
        /**
         * Set once the header has been parsed; after that every chunk passes through
         * filterFirstLine unchanged.
         */
        private boolean headerSeen = false;
        private final StringBuilder lineBuffer = new StringBuilder();
        /**
         * Starts at 1, so the first forwarded chunk is the one marked as first.
         */
        private int chunkIndex = 1;

        // decodes the message table
        static
        {
            // Works like the loop in ShellOutputBuffer, with its own five keys. It starts at state
            // -1, so the default case fills slot 0, case 0 fills slot 1, and case 1 fills slot 2
            // and ends the loop.
            String[] strings = new String[3];
            String[] target = strings;
            int slot = 0;
            String encoded = "";
            int next = -1;
            String[] decoded = null;
            outer:
            while (true)
            {
                int state = next;
                char[] chars = encoded.toCharArray();
                int length = chars.length;
                int position = 0;
                int remaining = length;
                char[] buffer = chars;
                int stage;
                if (length == 1)
                {
                    stage = 0;
                }
                else
                {
                    stage = 1;
                }
                while (true)
                {
                    if (stage == 0)
                    {
                        char[] current = buffer;
                        int index = position;
                        while (true)
                        {
                            char ch = current[index];
                            int key;
                            switch (position % 5)
                            {
                                case 0:
                                    key = 37;
                                    break;
                                case 1:
                                    key = 8;
                                    break;
                                case 2:
                                    key = 6;
                                    break;
                                case 3:
                                    key = 121;
                                    break;
                                default:
                                    key = 99;
                                    break;
                            }
                            current[index] = (char) (ch ^ key);
                            position++;
                            if (remaining != 0)
                            {
                                break;
                            }
                            current = buffer;
                            index = remaining;
                        }
                        stage = 1;
                        continue;
                    }
                    if (remaining <= position)
                    {
                        String value = new String(buffer).intern();
                        switch (state)
                        {
                            case 0:
                                target[slot] = value;
                                target = strings;
                                slot = 2;
                                encoded = "";
                                next = 1;
                                continue outer;
                            case 1:
                                target[slot] = value;
                                decoded = strings;
                                break outer;
                            default:
                                target[slot] = value;
                                target = strings;
                                slot = 1;
                                encoded = "";
                                next = 0;
                                continue outer;
                        }
                    }
                    stage = 0;
                }
            }
            MSG = decoded;
        }
    }
}
