/*
 * Value logger that only reports errors: error(Exception) writes the exception at warn level to a
 * log4j logger, while accept, log, flush and close do nothing.
 */
package com.lannevan.core.api.entry.log;

import com.lannevan.core.api.meta.FlaggedDescriptor;

import org.apache.log4j.Logger;

public class DefaultLogger<T> implements ValueLogger<T> {
	private static final Logger logger = Logger.getLogger(DefaultLogger.class);
	
	private final FlaggedDescriptor context;
	
	/**
	 * Package-private constructor leaves the context null, so getContext then returns null.
	 */
	DefaultLogger() {
		context = null;
	}
	
	public DefaultLogger(FlaggedDescriptor context) {
		this.context = context;
	}
	
	@Override
	public void error(Exception x) {
		logger.warn(x.getMessage(), x);
	}
	
	@Override
	public void close() {
	}
	
	@Override
	public void flush() {
	}
	
	@Override
	public void accept(T t) {
	}
	
	@Override
	public void log(Severity severity, String message) {
	}
	
	@Override
	public FlaggedDescriptor getContext() {
		return context;
	}
}
