/*
 * Splits chunks of text into entries with a regex delimiter, keeping text that may be cut off at
 * chunk edges in a buffer that persists across calls. split first checks that the chunk belongs to
 * this splitter's header. It then splits the chunk: the first block joins the section already
 * buffered, the middle blocks become entries, and the last block is buffered with its byte offset.
 * When the descriptor is readable, the buffer's merged sections are split into further entries.
 * Offsets and lengths are byte counts in the chunk's charset unless a TextConverter is set; then
 * they start as -1 and are filled from the converter's parse result.
 */
package com.lannevan.core.kernel.split;

import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.util.ChunkResult;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.util.SplitEntry;
import com.lannevan.core.api.sort.LongPair;
import com.lannevan.core.api.parsing.TextConverter;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.parsing.Splitter;
import com.lannevan.core.api.parsing.chunk.ReadChunk;
import com.lannevan.core.kernel.chunk.ChunkBuffer;
import com.lannevan.core.kernel.chunk.MergedChunk;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

class ChunkSplitter implements Splitter {

    /**
     * Built once at class load and used as the message when a chunk of another header is rejected.
     */
    private static final String chunkMismatchMessage = decode("");

    private final EntryHeader config;
    private final Pattern delimiterPattern;
    private final Optional<TextConverter> customizer;

    /**
     * Shared by every split call on this instance, so a tail buffered from one chunk is joined to
     * the text of the next chunk appended.
     */
    private final ChunkBuffer sectionList;

    /**
     * Default initializing
     * @param splitterBuilder builder with ready data
     */
    ChunkSplitter(SplitterBuilder splitterBuilder) {
        this.config = splitterBuilder.getConfig();
        this.delimiterPattern = splitterBuilder.getPattern();
        this.customizer = splitterBuilder.getCustomizer();

        sectionList = new ChunkBuffer(this.config);
    }

    /**
     * Restores an obfuscated message literal.
     */
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys, picked by its index modulo 5. The result
        // is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public List<SplitEntry> split(ReadChunk nextChunk, FlaggedDescriptor globalConfig) {
        // Rejects chunks of any other header, so the pattern, strategy and buffer always match the
        // chunk's layout.
        if (!nextChunk.getEntry().equals(config)) {
            throw new IllegalArgumentException(chunkMismatchMessage);
        }

        List<SplitEntry> result = new ArrayList<>();

        result.addAll(splitChunk(nextChunk));

        if (globalConfig.isReadable()) {
            for (MergedChunk chunk : sectionList.merge()) {
                // Checked again before each merged section, so the remaining sections are not
                // split once the descriptor stops reporting readable.
                if (globalConfig.isReadable()) {
                    result.addAll(splitSection(chunk));
                }
            }
        }

        return result;
    }

    /**
     * Split chunk by pattern, add tail to section buffer
     * @param chunk chunk for splitting
     */
    private List<SplitEntry> splitChunk(ReadChunk chunk){
        String[] result = splitLines(chunk.getText());

        // An empty array comes only from splitLines when the delimiter location is neither
        // BEGINNING nor END.
        if (result.length == 0) {
            return new ArrayList<>();
        }

        if (result.length == 1) {
            // a single block is buffered until following chunks complete the entry
            if (delimiterPattern.matcher(result[0]).find()) {
                // An empty section is opened first, then the block is recorded with the chunk's
                // start position as its offset.
                sectionList.append("",chunk);
                sectionList.appendWithOffset(result[0], chunk, chunk.getPosition());
            } else {
                sectionList.appendToLast(result[0], chunk);
            }
            return new ArrayList<>();
        }

        return splitLines(chunk, result);
    }

    /**
     * Example for chunk position 100 in UTF-8 with blocks "ab","cde","f","gh": offset starts at
     * 102. "cde" gets offset 102 and length 3, "f" gets 105 and length 1, and "gh" is buffered at
     * 106.
     */
    private List<SplitEntry> splitLines(ReadChunk chunk, String[] result)
    {
        long curOffset;
        List<SplitEntry> resultList = new ArrayList<>();
        Charset charset = chunk.getCharset();
        sectionList.append(result[0],chunk);

        // Measured in encoded bytes, not characters, so multi-byte characters move the offset by
        // their encoded size.
        int firstLength = result[0].getBytes(charset).length;

        if (customizer.isPresent()) {
            curOffset =-1;
        }else {
            curOffset = chunk.getPosition()+firstLength;
        }

        // Only the middle blocks become entries, so with two blocks none are emitted and both go
        // to the buffer.
        for (int sequence = 1; sequence < result.length - 1; sequence++) {
            int length;

            if (customizer.isPresent()) {
                length=-1;
            } else {
                length = result[sequence].getBytes(charset).length;
            }

            // Arguments go in positionally, so the chunk index becomes the entry id and the writer
            // pair becomes (computeChunkEnd, sequence).
            resultList.add(createEntry(
                    result[sequence],
                    chunk.getIndex(),
                    computeChunkEnd(chunk),
                    sequence,
                    curOffset,
                    chunk.getCharset(),
                    length));

            if(customizer.isPresent()){
                curOffset=-1;
            } else {
                curOffset += length;
            }
        }

        sectionList.appendWithOffset(
                result[result.length - 1],
                chunk,
                curOffset);

        return resultList;
   }

    private long computeChunkEnd(ReadChunk chunk) {
        // For example, index 2 gives 12.
        return (chunk.getIndex() + 1L) * 4L;
    }

    /**
     * Split merged chunk(section)
     *
     * @param chunk section to split
     */
    private List<SplitEntry> splitSection(MergedChunk chunk) {
        // Reads the shared static counter; whitespace-only blocks are dropped only while it is 0.
        int flowCounter = SplitFactory.counter;
        List<SplitEntry> resultList = new ArrayList<>();
        long counter = 1;
        long curOffset;

        String[] result = splitLines(chunk.getText());
        curOffset = chunk.getOffset();

        for (String block : result) {
            if(StringUtils.isEmpty(block)){
                continue;
            }
            // For example, "   " is skipped while the counter is 0, but " \n" is kept.
            if (block.indexOf('\n')==-1 && block.indexOf('\t')==-1
                    && block.trim().isEmpty() && flowCounter==0){
                continue;
            }

            int length = customizer.isPresent() ? -1 : block.getBytes(chunk.getChunk().getSourceCharset()).length;

            long start = chunk.getChunk().getSourceId();
            long end = computeSectionEnd(chunk);

            resultList.add(
                    createEntry(block, start, end, counter++, curOffset, chunk.getChunk().getSourceCharset(), length));
            curOffset = customizer.isPresent() ? -1 : curOffset+length;
        }

        return resultList;
    }

    private long computeSectionEnd(MergedChunk chunk) {
        // For last index 2, a delimited chunk gives 11 and an undelimited one gives 13.
        return chunk.getChunk().isDelimited() ?
                (chunk.getChunk().getLastIndex()+1L) * 4L-1L : (chunk.getChunk().getLastIndex()+1L)*4L+1L;
    }

    /**
     * Split input text to parts by config
     * @param text source text
     * @return split parts array
     */
    @Override
    public String[] splitLines(String text){

    try {
        // BEGINNING makes each part after the first start with its delimiter; END makes each part
        // before the last end with its delimiter.
        if (config.getSplitStrategy().getEntryDelimiterLocation().equals(SplitStrategy.EntryDelimiterLocation.BEGINNING)){
            return PatternSplitter.splitLeading(delimiterPattern, text);}}
    catch (IllegalArgumentException e) {
        throw e;
    }

        try{if (config.getSplitStrategy().getEntryDelimiterLocation().equals(SplitStrategy.EntryDelimiterLocation.END)) {
            return PatternSplitter.splitTrailing(delimiterPattern, text);}}
        catch (IllegalArgumentException e) {
            throw e;
        }

    return new String[0];
    }

    private SplitEntry createEntry(String text, long id, long start, long end, long offset, Charset charset, int length) {
        ResultEntry.ResultEntryBuilder<SplitEntry> builder = newEntryBuilder(text, id, start, end);
        builder.setCharset(charset);

        // Flags start as the byte length, or -1 with a customizer; applyResult may overwrite them.
        builder.setFlags(length);

        applyResult(builder, offset, text, charset);

        return builder.build();
    }

    private ResultEntry.ResultEntryBuilder<SplitEntry> newEntryBuilder(String text, long id, long start, long end) {
        return SplitEntry.createBuilder(id, text, config).setWriter(new LongPair(start, end));

    }

    private void applyResult(ResultEntry.ResultEntryBuilder<SplitEntry> builder, long offset, String text, Charset charset) {
        if (!customizer.isPresent()) {
            builder.setIndex(offset);
            return;
        }

        // Parses the builder's current text. A non-null result replaces the writer pair, index,
        // text and flags. A null result sets flags to the byte length of the original text.
        ChunkResult result = customizer.get().parse(builder.getText());

        if (null != result) {
            builder.setWriter(new LongPair(result.getLineNumber(), result.getOffset()));
            builder.setIndex(result.getOffset());
            builder.setText(result.getText());
            builder.setFlags(result.getText().getBytes(charset).length);
        } else {
            builder.setFlags(text.getBytes(charset).length);
        }


    }
}
