package com.lannevan.core.api.task;

import com.lannevan.core.api.scheduling.ManagedTask;

/**
 * A task that works on a source itself (as opposed to the secondary tasks it spawns); monitored apart.
 */
public interface PrimaryTask extends ManagedTask {
}
