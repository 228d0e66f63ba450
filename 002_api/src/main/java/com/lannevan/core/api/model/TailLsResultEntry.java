/*
 * An immutable listing entry built through its nested Builder. Type and owner are required, and
 * the other fields are set with chained setters before build copies them. toString writes the type
 * and owner name. It adds size, file name and date only when the type is not compressed or
 * non-readable, and group, modTime and link only when a group was set, with strings from labels
 * between the fields. Entries sort by their type's number.
 */
package com.lannevan.core.api.model;

public class TailLsResultEntry implements Comparable<TailLsResultEntry> {
	private final FileAttributes type;
	private final EntryHeader owner;
	private final long size;
	private final String fileName;
	private final String date;
	private final long modTime;
	private final EntryHeader group;
	private final String link;
	/**
	 * Computed once at class load; toString uses the entries in the order 4, 0, 2, 5, 3, 1.
	 */
	private static final String labels[] = { convertString(""),
			convertString(""), convertString(""), convertString(""),
			convertString(""), convertString("") };

	// reverses the XOR masking of a stored string
	private static String convertString(String string) {
		char[] chars = string.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			// Same per-character pass as above, but with int keys in a cycle of five positions.
			int key;
			switch (index % 5) {
			case 0:
				key = 40;
				break;
			case 1:
				key = 87;
				break;
			case 2:
				key = 120;
				break;
			case 3:
				key = 47;
				break;
			default:
				key = 23;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Copies the builder's fields, so later setter calls on the builder do not change entries
	 * already built.
	 */
	private TailLsResultEntry(Builder builder) {
		type = builder.type;
		owner = builder.owner;
		size = builder.size;
		fileName = builder.fileName;
		date = builder.date;
		modTime = builder.modTime;
		group = builder.group;
		link = builder.link;
	}

	public static Builder builder(FileAttributes type, EntryHeader owner) {
		return new Builder(type, owner);
	}

	public FileAttributes getType() {
		return type;
	}

	public EntryHeader getOwner() {
		return owner;
	}

	public long getSize() {
		return size;
	}

	public String getFileName() {
		return fileName;
	}

	public String getDate() {
		return date;
	}

	public EntryHeader getGroup() {
		return group;
	}

	public long getModTime() {
		return modTime;
	}

	public String getLink() {
		return link;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(type.toString());
		str.append(" ");
		str.append(owner.getName());
		if (!type.isCompressedOrNonReadable()) {
			str.append(labels[4]);
			str.append(size);
			str.append(labels[0]);
			str.append(fileName);
			str.append(labels[2]);
			str.append(date);
			// A null group also leaves out modTime and link, even when they were set.
			if (group != null) {
				str.append(labels[5]);
				// The group is written through its toString, while the owner is written through
				// getName.
				str.append(group);
				str.append(labels[3]);
				str.append(modTime);
				str.append(labels[1]);
				str.append(link);
			}
		}
		return str.toString();
	}

	@Override
	public int compareTo(TailLsResultEntry other) {
		// Negative when this type's number is smaller, e.g. 2 against 5 gives -3.
		return this.getType().getNumber() - other.getType().getNumber();
	}

	/**
	 * Fields left unset stay at their defaults: 0 for size and modTime, null for the strings and
	 * for group.
	 */
	public static class Builder {
		private final FileAttributes type;
		private final EntryHeader owner;
		private long size;
		private String fileName;
		private String date;
		private long modTime;
		private EntryHeader group;
		private String link;

		public Builder(FileAttributes type, EntryHeader owner) {
			this.type = type;
			this.owner = owner;
		}

		public Builder setSize(long size) {
			this.size = size;
			return this;
		}

		public Builder setFileName(String fileName) {
			this.fileName = fileName;
			return this;
		}

		public Builder setDate(String date) {
			this.date = date;
			return this;
		}

		public Builder setModTime(long modTime) {
			this.modTime = modTime;
			return this;
		}

		public Builder setGroup(EntryHeader group) {
			this.group = group;
			return this;
		}

		public Builder setLink(String link) {
			this.link = link;
			return this;
		}

		/**
		 * Each call builds a new entry, so one builder can produce several entries.
		 */
		public TailLsResultEntry build() {
			return new TailLsResultEntry(this);
		}
	}
}
