package com.lannevan.core.kernel.tail.state;

import com.lannevan.core.api.model.EntryHeader;

/**
 * Read-only view of the tail result state store.
 */
public interface TailStateChecker {

    boolean hasPendingWork(EntryHeader taskReference);

    boolean isIdle();
}
