package com.lannevan.core.kernel.tail.state;

import com.lannevan.core.api.tail.TailLsResultEntry;
import com.lannevan.core.api.tail.TailTask;

interface TailResultListener {

    void onEntry(TailLsResultEntry entry, TailTask reference);
}
