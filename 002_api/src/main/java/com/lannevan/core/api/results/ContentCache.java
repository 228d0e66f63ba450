package com.lannevan.core.api.results;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.WrapperException;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.util.BinaryPayload;
import com.lannevan.core.api.util.ContentEntry;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.visitor.EntryCollector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

import org.springframework.util.Assert;

/**
 * Results caching entity.
 * 
 *
 */
public class ContentCache {

	private static final String messagePrefix = decode("");

	/**
	 * Identifies content of this cache.
	 */
	private final FileSystemPath key;

	/**
	 * Entries associated by path.
	 */
	private final ConcurrentMap<FileSystemPath, List<ContentEntry>> entriesByPath = new ConcurrentHashMap<>();


	/**
	 * Reverses the XOR masking of a stored string.
	 * 
	 * @param masked masked text
	 * @return plain text, interned
	 */
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 56;
					break;
				case 1:
					mask = 2;
					break;
				case 2:
					mask = 98;
					break;
				case 3:
					mask = 6;
					break;
				default:
					mask = 88;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	/**
	 * Constructor
	 * 
	 * @param key Identifier of this instance of cache.
	 */
	public ContentCache(FileSystemPath key) {
		this.key = key;
	}

	public FileSystemPath getKey() {
		return key;
	}

	public boolean hasEntries() {
		return !isEmpty();
	}

	public boolean isEmpty() {
		return entriesByPath.isEmpty();
	}

	public boolean hasSingleEntry() {
		return entriesByPath.size() == 1;
	}

	public Set<FileSystemPath> getPaths() {
		return Collections.unmodifiableSet(entriesByPath.keySet());
	}

	/**
	 * @param path Cache content owner
	 * @param data Entry data
	 */
	public void put(FileSystemPath path, ResultEntry data) {

		EntryCollector collector = new EntryCollector();

		data.accept(collector);

		List<ContentEntry> stored = collector.getContents();
		List<ContentEntry> previous = entriesByPath.put(path, stored);

		Assert.isTrue(previous == null, messagePrefix + path.getPath());

		// bumps the shared counter when the payload one is set
		if (BinaryPayload.counter != 0) {
			AutofindResult.instanceCount++;
		}
	}

	/**
	 * @param path Cache content owner
	 * @return Copy of entries
	 */
	public List<ContentEntry> getEntries(final FileSystemPath path) {

		Preconditions.checkState(entriesByPath.containsKey(path));

		return copyEntries(entriesByPath.get(path));
	}

	/**
	 * Collect all entries maintained by this cache.
	 * 
	 * @return Copy of entries
	 */
	public List<ContentEntry> getAllEntries() {

		return entriesByPath
				.values()
				.stream()
				.flatMap(entries -> copyEntries(entries).stream())
				.collect(Collectors.toList());
	}

	/**
	 * Copies given entries.
	 * 
	 * @param entries Entries to copy
	 * @return Copied entries
	 */
	private List<ContentEntry> copyEntries(List<ContentEntry> entries) {

		return entries
				.stream()
				.map(e -> {
					ContentEntry f = new ContentEntry(e.getTimestamp(), e.getText(), e.getDate(), e.getSource());
					f.setData(e.getData());
					return f;
				})
				.collect(Collectors.toList());
	}

	/**
	 * @param path Cache content owner
	 * @return Bytes contents
	 */
	public byte[] getContentBytes(final FileSystemPath path) {

		Preconditions.checkState(entriesByPath.containsKey(path));

		return toBytes(entriesByPath.get(path));
	}

	/**
	 * Collect all entries into a single list of entries sorted by source and returns as plain bytes.
	 * 
	 * @return Concat of entries' bytes contents, entries sorted by source
	 */
	public byte[] getSortedBytes() {

		List<ContentEntry> sorted =
				entriesByPath
						.values()
						.stream()
						.flatMap(Collection::stream)
						.collect(Collectors.toList());

		Collections.sort(sorted, (a, b) -> {
			return a.getSource().getPath().compareTo(b.getSource().getPath());
		});

		return toBytes(sorted);
	}

	/**
	 * Concat content bytes of given entries.
	 * 
	 * @param collected Entries with bytes content
	 * @return Bytes concat of given entries contents
	 */
	private byte[] toBytes(List<ContentEntry> collected) {

		ByteArrayOutputStream stream;
		try {
			stream = new ByteArrayOutputStream();
			for (ContentEntry entry : collected) {

				stream.write(entry.getData());
			}
		} catch (IOException e) {

			throw new WrapperException(e);
		}

		return stream.toByteArray();
	}
}
