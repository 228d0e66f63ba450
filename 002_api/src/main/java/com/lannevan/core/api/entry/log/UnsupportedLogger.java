package com.lannevan.core.api.entry.log;

import com.lannevan.core.api.meta.FlaggedDescriptor;

/**
 * A {@link DefaultLogger} whose context must not be queried.
 */
public class UnsupportedLogger<T> extends DefaultLogger<T> {
	@Override
	public FlaggedDescriptor getContext() {
		throw new AssertionError();
	}
}
