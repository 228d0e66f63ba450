package com.lannevan.core.api.entry.visitor;

import com.lannevan.core.api.util.ContentEntry;
import com.lannevan.core.api.util.GroupingEntry;
import com.lannevan.core.api.util.SplitEntry;
import com.lannevan.core.api.util.StructuredEntry;

/**
 * Visitor interface over the entry types
 */
public interface EntryVisitor {

    /**
     * visit content entry
     * @param contentEntry content entry
     */
    public abstract void visitContent(ContentEntry contentEntry);

    /**
     * visit split entry
     * @param splitEntry split entry
     */
    public abstract void visitSplit(SplitEntry splitEntry);

    /**
     * visit structured entry
     * @param structuredEntry structured entry
     */
    public abstract void visitStructured(StructuredEntry structuredEntry);

    /**
     * visit grouping entry
     * @param grouping grouping entry
     */
    public abstract void visitGrouping(GroupingEntry grouping);
}
