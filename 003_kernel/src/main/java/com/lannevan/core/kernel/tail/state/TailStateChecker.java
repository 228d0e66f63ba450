package com.lannevan.core.kernel.tail.state;

import com.lannevan.core.api.tail.TailTask;

/**
 * Read-only view of the tail result state store.
 */
public interface TailStateChecker {

    boolean hasPendingWork(TailTask taskReference);

    boolean isIdle();
}
