/*
 * Callback through which a tail listing entry arrives with its task reference.
 */
package com.lannevan.core.kernel.tail.state;

import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.model.TailLsResultEntry;

interface TailResultListener {

    void onEntry(TailLsResultEntry entry, EntryHeader reference);
}
