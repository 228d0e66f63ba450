package com.lannevan.core.kernel.task;

import com.lannevan.core.api.result.collect.ResultEntryStore;
import com.lannevan.core.api.task.ExecutableTask;

public abstract class BaseTask extends AbstractTask implements ExecutableTask
{
	protected BaseTask(final ResultEntryStore<?> collector)
	{ super(collector); }
}
