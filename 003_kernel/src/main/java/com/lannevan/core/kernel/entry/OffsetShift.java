/*
 * Moves each visited entry's index by a fixed offset, leaving negative indexes such as
 * ClearOffset's -1 as they are.
 */
package com.lannevan.core.kernel.entry;

import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.visitor.ResultEntryVisitor;

public class OffsetShift extends ResultEntryVisitor {
    private final long offset;

    public OffsetShift(long offset) {
        this.offset = offset;
    }

    /**
     * Example: with offset 100, an index of 10 becomes 110, while -1 stays -1.
     */
    public void visitEntry(ResultEntry entry) {
        if (entry.getIndex() >= 0) {
            entry.setIndex(entry.getIndex() + offset);
        }
    }

}
