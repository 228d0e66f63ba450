package com.lannevan.core.api.task;

import com.lannevan.core.api.scheduling.ManagedTask;

/**
 * A task that does its work when it is executed by a task manager.
 */
public interface ExecutableTask extends ManagedTask {
}
