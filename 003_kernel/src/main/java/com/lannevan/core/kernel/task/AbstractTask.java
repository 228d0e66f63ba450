package com.lannevan.core.kernel.task;

import com.lannevan.core.api.config.Config;
import com.lannevan.core.api.result.collect.ErrorListener;
import com.lannevan.core.api.result.collect.ResultEntryStore;
import com.lannevan.core.api.task.Task;

import java.util.UUID;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractTask implements Task
{
	private final String id;
	protected final Config context;
	protected final ErrorListener handler;

	private long deadline;
	private int attempts;
	private final AtomicBoolean running;

	protected AbstractTask(final ResultEntryStore<?> collector)
	{
		this(collector.getContext(), collector);
	}

	protected AbstractTask(final Config context, final ErrorListener handler)
	{
		this.context = context;
		this.id = UUID.randomUUID().toString();
		this.handler = handler;
		this.deadline = -10;
		this.attempts = 0;
		this.running = new AtomicBoolean(false);
	}

	@Override public String getName() { return context.getName(); }

	@Override public String getId()   { return id; }

	@Override public Config getContext() { return context; }

	@Override public ErrorListener getHandler() { return handler; }

	@Override
	public int compareTo(final Delayed other)
	{
		final AbstractTask o = (AbstractTask)other;
		if (this.deadline<o.deadline) { return -1; }
		if (this.deadline>o.deadline) { return 1; }
		return 0;
	}

	@Override
	public long getDelay(final TimeUnit timeUnit)
	{
		return timeUnit.convert(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
	}

	@Override
	public void scheduleAfter(final long time, final TimeUnit timeUnit)
	{
		deadline = System.nanoTime() + TimeUnit.NANOSECONDS.convert(time, timeUnit);
	}

	@Override
	public void execute() {}

	@Override
	public boolean equals(final Object obj)
	{
		if (this==obj) { return true; }
		if (null==obj) { return false; }
		if (getClass() != obj.getClass()) { return false; }
		final AbstractTask other = (AbstractTask)obj;
		return StringUtils.equals(id, other.id);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime*result + (id==null?0:id.hashCode());
		return result;
	}

	// RETRY HANDLER

	@Override
	public int getAttempts() { return attempts; }

	@Override
	public void incrementAttempts() { attempts++; }

	// EXECUTION STATUS

	@Override
	public boolean isRunning() { return running.get(); }

	@Override
	public void markRunning() { running.set(true); }
}
