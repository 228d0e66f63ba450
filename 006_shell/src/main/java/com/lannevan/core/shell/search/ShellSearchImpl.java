package com.lannevan.core.shell.search;

import com.lannevan.core.api.offset.OffsetMode;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.output.ResultHandler;
import com.lannevan.core.api.result.output.ResultSink;
import com.lannevan.core.api.result.output.SearchReporter;
import com.lannevan.core.api.io.chunk.ReadChunk;
import com.lannevan.core.api.context.SearchContext;
import com.lannevan.core.api.request.SearchRequest;
import com.lannevan.core.api.settings.search.SearchSettings;
import com.lannevan.core.api.ApiException;
import com.lannevan.core.kernel.search.engine.AbstractSearchEngine;
import com.lannevan.core.kernel.search.engine.result.PassthroughResultProcessor;
import com.lannevan.core.kernel.search.engine.result.ResultProcessor;
import com.lannevan.core.kernel.search.engine.task.AbstractChunkHandler;
import com.lannevan.core.kernel.search.engine.task.SearchTask;
import com.lannevan.core.kernel.util.date.DateParserUtil;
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

public class ShellSearchImpl extends AbstractSearchEngine<ShellPath2, ResultEntry>
{
    private final ShellFactory shellFactory;
    private final ShellScriptLoader shellScriptLoader;
    public static int controlFlag;

    public ShellSearchImpl(ShellFactory shellFactory, ShellScriptLoader shellScriptLoader)
    {
        this.shellFactory = shellFactory;
        this.shellScriptLoader = shellScriptLoader;
        chunkSize = 256 * 1024;
        maxChunkSize = 512 * 1024;
    }
    
    @Override
    public void run(ShellPath2 path, SearchRequest request, SearchSettings context,
            ResultSink<ResultEntry> sink, SearchReporter reporter)
    {
        reporter.setSource(path.getSource());
        executeSearch(path, request, context, sink, reporter, OffsetMode.DEFAULT);
    }

    public void executeSearch(ShellPath2 path, SearchRequest request, SearchSettings context,
            ResultSink<ResultEntry> sink, SearchReporter reporter, OffsetMode offsetMode)
    {
        int flag = controlFlag;
        DateParserUtil.prepare(path, DateParserUtil.DefaultDateFormatHolder.resolve(dateSettings, request), sink);
        offsetMode = resolveOffsetMode(path, offsetMode);
        SearchSessionFactory sessions = new SearchSessionFactory(path, request, context, reporter);
        ShellSearchChunkCallback callback = new ShellSearchChunkCallback(sessions, searchContext, sink, path);
        ShellConfig command = buildSearchCommand(path, request, offsetMode, reporter, context.isTimeRangeSearchOptimizationEnabled());
        ShellOutputReader executor = new ShellOutputReader(shellFactory, command, chunkSize, maxChunkSize, path, callback);
        ResultProcessor sink2 = createResultSink(command, path, request, context, sink);
        SearchTask task = new SearchTask(executor, sink, sink2);
        taskRunner.submit(task);
        if (flag != 0)
            ShellDataSource.controlFlag++;
    }
    
    private OffsetMode resolveOffsetMode(ShellPath2 path, OffsetMode offsetMode)
    {
        if (offsetMode.isDefault() && path.getSettings().getAutofindResult().isEncodingMismatch())
            return OffsetMode.DEFAULT_NO_OFFSETS;
        return offsetMode;
    }
    
    private ShellConfig buildSearchCommand(ShellPath2 shellPath, SearchRequest request,
            OffsetMode includeOffsets, SearchReporter reporter, boolean optimizeTimeRange)
    {
        return SearchCommandBuilder.forLoader(shellScriptLoader)
                .withPath(shellPath)
                .withRequest(request)
                .withEncoding(shellPath.getSettings().getEncoding())
                .withGroupingOperation(request.getGroupingOperation())
                .withOffsetMode(includeOffsets)
                .withListener(new ShellOutputBuffer(reporter))
                .withTimeRangeOptimization(optimizeTimeRange)
                .build();
    }
    
    private ResultProcessor createResultSink(final ShellConfig command, ShellPath2 shellPath, SearchRequest request,
            SearchSettings context, ResultHandler handler)
    {
        boolean suppressEmptyLinks = command.isEmpty();
        if (suppressEmptyLinks)
            return new PassthroughResultProcessor();
        return createResultProcessor(shellPath, request, context, handler);
    }

    private static class ShellSearchChunkCallback extends AbstractChunkHandler
    {
        public ShellSearchChunkCallback(SearchSessionFactory sessions, SearchContext searchContext,
                ResultSink<ResultEntry> sink,
                ShellPath2 path)
        {
            super(searchContext, sink);
            sessionFactory = sessions;
            this.path = path;
        }

        @Override
        public void onChunk(ReadChunk chunk)
        {
            chunk = filterFirstLine(chunk);
            if (chunk == null)
                return;
            boolean initial = chunkIndex == 1;
            super.onChunk(ReadChunk.from(chunk)
                    .first(initial)
                    .index((long) chunkIndex)
                    .build());
            chunkIndex++;
        }
        
        private ReadChunk filterFirstLine(ReadChunk chunk)
        {
            if (headerSeen)
                return chunk;
            if (chunk.isEndOfStream())
                throw new ApiException(String.format(MSG[0], path.getPath(), path.getSource().getDescription()));
            ReadChunk result = null;
            String input = chunk.getText();
            int startIdx = input.indexOf('\n');
            if (startIdx < 0)
            {
                lineBuffer.append(input);
                if (lineBuffer.toString().length() > 300)
                    throw new ApiException(String.format(MSG[1], path.getPath(), path.getSource().getDescription()));
                return null;
            }
            lineBuffer.append(input.substring(0, startIdx + 1));
            parseHeader(lineBuffer.toString());
            headerSeen = true;
            lineBuffer.setLength(0);
            int limit = chunk.getLength();
            if (limit > startIdx + 1)
            {
                result = ReadChunk.from(chunk)
                        .offset(startIdx + 1)
                        .length(limit - (startIdx + 1))
                        .build();
            }
            return result;
        }

        private void parseHeader(String line)
        {
            String[] parts = line.trim().split("");
            if (parts.length != HEADER_PART_COUNT)
                throw new ApiException(String.format(MSG[2], line));
            int i = 0;
            final SearchMode encoding = SearchMode.valueOf(parts[i++]);
            ContentKind.valueOf(parts[i++]);
            final SplitMode entrycount = SplitMode.valueOf(parts[i++]);
            final FilterMode validation = FilterMode.valueOf(parts[i]);
            session = sessionFactory.createSession(encoding, entrycount, validation);
        }

        private static final String MSG[];

        private static final int HEADER_PART_COUNT = 4;
        private final SearchSessionFactory sessionFactory;
        private final ShellPath2 path;
        private boolean headerSeen = false;
        private final StringBuilder lineBuffer = new StringBuilder();
        private int chunkIndex = 1;

        // decodes the message table
        static
        {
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
                if (length <= 1)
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
