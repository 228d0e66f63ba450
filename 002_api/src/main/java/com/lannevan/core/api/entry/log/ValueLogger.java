package com.lannevan.core.api.entry.log;

import com.lannevan.core.api.meta.FlaggedDescriptor;

/**
 * Logger for value entries.
 */
public interface ValueLogger<T> extends LifecycleSink {
	/**
	 * Logs the specified value
	 */
	void accept(T t);
	
	/**
	 * The entry for which events are logged
	 */
	FlaggedDescriptor getContext();
}
