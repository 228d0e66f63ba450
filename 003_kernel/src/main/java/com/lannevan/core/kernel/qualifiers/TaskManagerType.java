package com.lannevan.core.kernel.qualifiers;

/**
 * The kinds of task managers (task queues) of the kernel, used to qualify them.
 */
public enum TaskManagerType {
    METHOD,
    SHORT,
    READER,
    WORKER
}
