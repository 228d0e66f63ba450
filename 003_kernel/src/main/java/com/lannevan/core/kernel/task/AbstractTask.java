/*
 * Base ManagedTask that gets a random UUID used as id, key and the sole basis of equals and
 * hashCode. setDelay stores an absolute deadline on the System.nanoTime clock; getDelay and
 * compareTo read it for delay-based ordering. A retry counter and a running flag round out the
 * state. start calls begin and then sets the running flag, which ResultCollector.awaitCompletion
 * polls. The other lifecycle hooks do nothing here and are left for subclasses to override.
 */
package com.lannevan.core.kernel.task;

import com.lannevan.core.api.entry.log.LifecycleSink;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.scheduling.ManagedTask;
import com.lannevan.core.api.task.TaskResources;

import java.util.UUID;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractTask implements ManagedTask
{
	public static boolean flag;
	public static boolean taskStateFlag;
	public static boolean toggled;
	public static boolean active;

	private final String id;
	protected final FlaggedDescriptor context;
	protected final LifecycleSink handler;

	private long deadline;
	private int attempts;
	private final AtomicBoolean running;

	protected AbstractTask(final ValueLogger<?> collector)
	{
		// The collector serves both as the source of the task's context and as its lifecycle sink.
		this(collector.getContext(), collector);
	}

	protected AbstractTask(final FlaggedDescriptor context, final LifecycleSink handler)
	{
		this.context = context;
		this.id = UUID.randomUUID().toString();
		this.handler = handler;
		// Fixed start value that stays in place until setDelay sets a real deadline.
		this.deadline = -10;
		this.attempts = 0;
		this.running = new AtomicBoolean(false);
	}

	@Override public String getName() { return context.getName(); }

	@Override public String getId()   { return id; }

	@Override public FlaggedDescriptor getConfig() { return context; }

	@Override public LifecycleSink getSource() { return handler; }

	@Override
	public int compareTo(final Delayed other)
	{
		// Assumes every compared Delayed is an AbstractTask; any other type throws
		// ClassCastException.
		final AbstractTask o = (AbstractTask)other;
		if (this.deadline<o.deadline) { return -1; }
		if (this.deadline>o.deadline) { return 1; }
		return 0;
	}

	@Override
	public long getDelay(final TimeUnit timeUnit)
	{
		// Remaining time, negative once the deadline has passed; e.g. a deadline 5,000,000,000 ns
		// ahead gives 5 in SECONDS.
		return timeUnit.convert(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
	}

	@Override
	public void setDelay(final long time, final TimeUnit timeUnit)
	{
		// E.g. setDelay(2, SECONDS) sets the deadline to now + 2,000,000,000 ns.
		deadline = System.nanoTime() + TimeUnit.NANOSECONDS.convert(time, timeUnit);
	}

	@Override
	public void begin() {}

	@Override
	public String getKey() { return id; }

	@Override
	public void prepare() {}

	/** Runs the task in the calling thread and marks it as run. */
	@Override
	public void start()
	{
		begin();
		// Set only after begin returns, so a begin that throws leaves the task not running.
		markRunning();
	}

	@Override
	public void stop() {}

	@Override
	public void end() {}

	@Override
	public TaskResources getResources() { return TaskResources.NONE; }

	@Override
	public boolean equals(final Object obj)
	{
		if (this==obj) { return true; }
		if (null==obj) { return false; }
		// Requires exactly the same class, so instances of different subclasses are never equal
		// even with equal ids.
		if (getClass() != obj.getClass()) { return false; }
		final AbstractTask other = (AbstractTask)obj;
		return StringUtils.equals(id, other.id);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Uses only id, matching equals.
		result = prime*result + (id==null?0:id.hashCode());
		return result;
	}

	// RETRY HANDLER

	@Override
	public int getCount() { return attempts; }

	@Override
	public void incrementAttempts() { attempts++; }

	@Override
	public void reset() { attempts = 0; }

	// EXECUTION STATUS

	@Override
	public boolean isRunning() { return running.get(); }

	@Override
	public void markRunning() { running.set(true); }
}
