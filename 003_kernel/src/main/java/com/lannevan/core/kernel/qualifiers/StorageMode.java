package com.lannevan.core.kernel.qualifiers;

/**
 * How a task store keeps its tasks: plainly, reporting to the monitoring, or supervised.
 */
public enum StorageMode {
    PLAIN,
    MONITORING,
    SUPERVISING
}
