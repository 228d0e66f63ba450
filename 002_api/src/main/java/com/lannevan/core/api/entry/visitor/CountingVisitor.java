package com.lannevan.core.api.entry.visitor;

import com.lannevan.core.api.util.ResultEntry;

/**
 * ResultEntry Counter, also sums twice the text length of each entry
 */
public class CountingVisitor extends ResultEntryVisitor{

    private long entryCount;

    private long totalLength;

    @Override
    public void visitEntry(ResultEntry entry) {
        this.entryCount++;
        this.totalLength += entry.getText().length() * 2;
    }

    public long getEntryCount() {
        return entryCount;
    }

    public long getTotalLength() {
        return totalLength;
    }
}
