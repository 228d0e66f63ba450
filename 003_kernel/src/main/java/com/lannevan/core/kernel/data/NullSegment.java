package com.lannevan.core.kernel.data;

import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.split.SplitStrategy;

public class NullSegment implements EntryHeader {
	
	private static final long serialVersionUID = 8881453210279144691L;
	
	/*===============================================================*/
	private static final String errorMessage;
	
	static {
		// The message is assembled by XORing each character with one of five keys chosen by index
		// % 5.
		char[] chars = "".toCharArray();

		for (int index = 0; index < chars.length; index++) {
			switch (index % 5) {
			case 0:
				chars[index] ^= 123;
				break;
			case 1: 
				chars[index] ^= 95;
				break;
			case 2: 
				chars[index] ^= 24;
				break;
			case 3: 
				chars[index] ^= 66;
				break;
			default: 
				chars[index] ^= 95;
				break;
			}
		}

		errorMessage = new String(chars).intern();
	}
	
	/*===============================================================*/
	
	private NullSegment() {
	}
	
	@Override
	public SplitStrategy getSplitStrategy() {
		return null;
	}
	
	@Override
	public DataSource getDataSource() {
		return null;
	}

	public String getLocation() {
		return null;
	}
	
	public FileSystemPath2 getCursor() {
		return null;
	}
	
	@Override
	public FileSystemPath2 getFileSystemPath() {
		// Unlike the other accessors, this one throws instead of returning null.
		throw new IllegalStateException(errorMessage);
	}
	
	public String getLabelText() {
		// Delegates to getPath, so it is null as well.
		return getPath();
	}
	
	@Override
	public String getIdentity() {
		return null;
	}

	@Override
	public String getPath() {
		return null;
	}
	
	@Override
	public Long getSize() {
		return null;
	}
	
	@Override
	public Long getTimestamp() {
		return null;
	}
	
	@Override
	public void setTimestamp(long size) {
	}
	
	@Override
	public boolean isArchive() {
		// Both this and isNotArchive return false, so neither can be read as the negation of the
		// other.
		return false;
	}
	
	@Override
	public boolean isNotArchive() {
		return false;
	}
	
	@Override
	public boolean isNotDocument() {
		return false;
	}
	
	@Override
	public boolean isDocument() {
		return false;
	}
	
	public boolean isAudio() {
		return false;
	}
	
	@Override
	public boolean isEnabled() {
		return false;
	}
	
	@Override
	public boolean isSpreadsheet() {
		return false;
	}
	
	@Override
	public boolean isPresentation() {
		return false;
	}
	
	@Override
	public boolean isImage() {
		return false;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Delegates to copy, so both methods share one cloning path.
		return this.copy();
	}
	
	@Override
	public NullSegment copy() {
		try {
			// If this type is not Cloneable, Object.clone throws, and the exception is rethrown
			// unchecked as IllegalStateException.
			return (NullSegment) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
	
}
