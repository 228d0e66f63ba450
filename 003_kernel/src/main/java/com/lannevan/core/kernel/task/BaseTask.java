package com.lannevan.core.kernel.task;

import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.task.ExecutableTask;

/**
 * Abstract task that is also an ExecutableTask and is built from a ValueLogger's context.
 */
public abstract class BaseTask extends AbstractTask implements ExecutableTask
{
	protected BaseTask(final ValueLogger<?> collector)
	{ super(collector); }
}
