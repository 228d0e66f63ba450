/*
 * Marks a visited result entry as having no position by setting its index to -1, a value
 * OffsetShift leaves unchanged.
 */
package com.lannevan.core.kernel.entry;

import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.visitor.ResultEntryVisitor;

public class ClearOffset extends ResultEntryVisitor {
    @Override
    public void visitEntry(ResultEntry entry) {
        entry.setIndex(-1L);
    }
}
