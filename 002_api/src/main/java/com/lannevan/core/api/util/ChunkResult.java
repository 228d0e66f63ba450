package com.lannevan.core.api.util;

/**
 * One parsed line of search output: its line number, its byte offset and the text of the entry it starts.
 */
public class ChunkResult {

    private final long lineNumber;
    private final long offset;
    private String text;

    public ChunkResult(long lineNumber, long offset) {
        this.lineNumber = lineNumber;
        this.offset = offset;
    }

    public long getLineNumber() {
        return lineNumber;
    }

    public long getOffset() {
        return offset;
    }

    public String getText() {
        return text;
    }

    public ChunkResult setText(String text) {
        this.text = text;
        return this;
    }
}
