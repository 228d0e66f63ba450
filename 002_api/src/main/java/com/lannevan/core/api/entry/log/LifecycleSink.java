/*
 * Message sink that also takes exceptions and can be flushed and closed.
 */
package com.lannevan.core.api.entry.log;

public interface LifecycleSink extends MessageSink {
	void error(Exception x);
	
	void flush();
	
	void close();
}
