package com.lannevan.core.api.execution;

/**
 * Results post-processing hook.
 * 
 *
 * @param <T> result type
 */
public interface Callback<T> {

	/**
	 * Post process given result.
	 * 
	 * @param result execution result
	 */
	public void accept(T result);
}
