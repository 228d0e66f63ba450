package com.lannevan.core.api.entry.visitor;

import com.lannevan.core.api.util.GroupingEntry;
import com.lannevan.core.api.util.ResultEntry;

import java.util.Iterator;

/**
 * Implement basic functionality like stop method;
 * visiting a grouping visits its entries until stopped
 */
public abstract class AbstractEntryVisitor implements EntryVisitor {

    private boolean stopped = false;

    /**
     * stop visiting entries
     */
    protected void stop() {
        this.stopped = true;
    }

    public static boolean traversalFlag = false;

    @Override
    public void visitGrouping(GroupingEntry grouping) {
        final boolean flag = traversalFlag;
        Iterator<? extends ResultEntry> iterator = grouping.getEntries().iterator();
        // with the flag set the first entry is taken without a hasNext check
        boolean skipCheck = flag;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            iterator.next().accept(this);
            if (this.stopped && !flag) {
                return;
            }
        }
    }
}
