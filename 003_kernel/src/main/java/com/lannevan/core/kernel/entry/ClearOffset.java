package com.lannevan.core.kernel.entry;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.adjust.EntryAdjuster;

public class ClearOffset extends EntryAdjuster {
    @Override
    public void adjust(ResultEntry entry) {
        entry.setOffset(-1L);
    }
}
