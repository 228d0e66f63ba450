package com.lannevan.core.kernel.qualifiers;

/**
 * The responsibilities of the kernel's task executors, used to qualify them.
 */
public enum TaskExecutorType {
    ASYNC_CALLABLE,
    ASYNC_CANCELLABLE,
    CLEANUP,
    METHOD,
    SHORT,
    READER,
    WORKER
}
