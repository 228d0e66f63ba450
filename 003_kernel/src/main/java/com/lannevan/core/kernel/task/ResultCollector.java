package com.lannevan.core.kernel.task;

import com.lannevan.core.api.config.Config;
import com.lannevan.core.api.result.collect.Level;
import com.lannevan.core.api.result.collect.ResultEntryStore;
import com.lannevan.core.api.task.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public class ResultCollector<T> implements ResultEntryStore<T>
{
	private static final String messagePrefix = "";
	private final AtomicBoolean done = new AtomicBoolean(false);
	private static final Logger logger = Logger.getLogger(ResultCollector.class);
	private final List<T> results = new ArrayList<T>();
	private final List<Exception> errors = new ArrayList<Exception>();

	private final Config context;

	public ResultCollector(final Config context)
	{ this.context = context; }

	@Override public Config getContext() { return context; }

	@Override public void addError(final Exception e) { errors.add(e); }

	@Override public void complete() { done.set(true); }

	public void awaitCompletion(final Task task)
	{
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
		if (errors.size() == 1) { rethrowFirst(); }
		else { throwAggregated(); }
	}

	private void rethrowFirst()
	{
		final Exception first = errors.iterator().next();
		if (first instanceof RuntimeException)
		{ throw (RuntimeException)first; }
		throw new RuntimeException(first.getMessage(), first);
	}

	private void throwAggregated()
	{
		final StringBuilder buf = new StringBuilder();
		for (final Exception e:errors)
		{ buf.append(e.getClass().getName()).append(" ").append(e.getMessage()).append(""); }
		throw new RuntimeException(new StringBuilder(messagePrefix).append(buf.toString()).toString());
	}

	@Override
	public void markDone() { done.set(true); }

	@Override public void addResult(final T r) { results.add(r); }

	public List<T> getResults() { return results; }

	@Override
	public void logEvent(final Level level, final String event)
	{ logger.debug(level+"\t"+event); }
}
