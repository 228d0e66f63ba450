package com.lannevan.core.kernel.entry;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.adjust.EntryAdjuster;

public class OffsetShift extends EntryAdjuster {
    private final long offset;

    public OffsetShift(long offset) {
        this.offset = offset;
    }

    public void adjust(ResultEntry entry) {
        if (entry.getOffset() >= 0) {
            entry.setOffset(entry.getOffset() + offset);
        }
    }

}
