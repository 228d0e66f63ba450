package com.lannevan.core.api.util;

import com.lannevan.core.api.entry.visitor.EntryVisitor;
import com.lannevan.core.api.model.EntryHeader;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A {@link SplitEntry} with additional textual attributes.
 */
public class StructuredEntry extends SplitEntry {
	private final Map<String, String> attributes = new HashMap<>();
	
	public StructuredEntry(long index, String source, EntryHeader header) {
		super(newBuilder(index, source, header));
	}
	
	public StructuredEntry(long index, String source, Date effectiveness, EntryHeader header) {
		super(newBuilder(index, source, header).setDate(effectiveness));
	}
	
	private static ResultEntry.ResultEntryBuilder<StructuredEntry> newBuilder(long index, String source, EntryHeader header) {
		return new ResultEntry.ResultEntryBuilder<StructuredEntry>(index, source, header) {
			@Override
			public StructuredEntry build() {
				throw new AssertionError();
			}
		};
	}
	
	/**
	 * Adds an attribute to the entry.
	 * 
	 * @return true, if the attribute was not defined prior
	 */
	public boolean putAttribute(String name, String value) {
		return attributes.put(name, value) == null;
	}
	
	public Set<String> getAttributeNames() {
		return attributes.keySet();
	}
	
	public Collection<String> getAttributeValues() {
		return attributes.values();
	}
	
	public String getAttribute(String name) {
		return attributes.get(name);
	}
	
	@Override
	public void accept(EntryVisitor writer) {
		writer.visitStructured(this);
	}
	
	/**
	 * Adds all attributes into those of this entry.
	 * 
	 * @param additions the entries to copy
	 */
	public void putAllAttributes(Map<String, String> additions) {
		attributes.putAll(additions);
	}
}
