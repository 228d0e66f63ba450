/*
 * Receives a task's output as a ValueLogger: accepted values and reported exceptions go into
 * lists, and close and flush set a done flag. awaitCompletion polls the task's running flag every
 * 20 ms and then turns collected exceptions into one thrown RuntimeException. One exception is
 * rethrown as is, or wrapped if checked. Several are joined by class name and message into a
 * single new exception. log writes level and event at debug level.
 */
package com.lannevan.core.kernel.task;

import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.scheduling.ManagedTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public class ResultCollector<T> implements ValueLogger<T>
{
	private static final String messagePrefix = "";
	private final AtomicBoolean done = new AtomicBoolean(false);
	private static final Logger logger = Logger.getLogger(ResultCollector.class);
	private final List<T> results = new ArrayList<T>();
	private final List<Exception> errors = new ArrayList<Exception>();

	private final FlaggedDescriptor context;

	public ResultCollector(final FlaggedDescriptor context)
	{ this.context = context; }

	@Override public FlaggedDescriptor getContext() { return context; }

	@Override public void error(final Exception e) { errors.add(e); }

	@Override public void close() { done.set(true); }

	public void awaitCompletion(final ManagedTask task)
	{
		// Has no timeout; the wait ends only once the task reports running, which
		// AbstractTask.start does after begin.
		while(!task.isRunning())
		{
			try
			{
				Thread.sleep(20);
			}
			catch(final InterruptedException e)
			{
				// an interruption does not end the wait
			}
		}
		rethrowErrors();
	}

	private void rethrowErrors()
	{
		if (errors.isEmpty()) { return; }
		// A single error keeps its type and stack trace; several are merged into a new exception.
		if (errors.size() == 1) { rethrowFirst(); }
		else { throwAggregated(); }
	}

	private void rethrowFirst()
	{
		final Exception first = errors.iterator().next();
		if (first instanceof RuntimeException)
		{ throw (RuntimeException)first; }
		// A checked exception is wrapped, keeping its message and itself as cause.
		throw new RuntimeException(first.getMessage(), first);
	}

	private void throwAggregated()
	{
		final StringBuilder buf = new StringBuilder();
		for (final Exception e:errors)
		{ buf.append(e.getClass().getName()).append(" ").append(e.getMessage()).append(""); }
		// The aggregate has no cause; only class names and messages survive.
		throw new RuntimeException(new StringBuilder(messagePrefix).append(buf.toString()).toString());
	}

	@Override
	public void flush() { done.set(true); }

	@Override public void accept(final T r) { results.add(r); }

	public List<T> getResults() { return results; }

	@Override
	public void log(final Severity level, final String event)
	{ logger.debug(level+"\t"+event); }
}
