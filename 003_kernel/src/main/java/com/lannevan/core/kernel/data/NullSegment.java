package com.lannevan.core.kernel.data;

import com.lannevan.core.api.task.AutofindReport;
import com.lannevan.core.api.task.ParseHints;
import com.lannevan.core.api.task.TailTask;
import com.lannevan.core.api.split.SplitStrategy;

public class NullSegment implements TailTask {
	
	private static final long serialVersionUID = 8881453210279144691L;
	
	/*===============================================================*/
	private static final String errorMessage;
	
	static {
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
	public ParseHints getRange() {
		return null;
	}

	public String getLabel() {
		return null;
	}
	
	@Override
	public AutofindReport getCursor() {
		return null;
	}
	
	@Override
	public AutofindReport fail() {
		throw new IllegalStateException(errorMessage);
	}
	
	public String getLabelText() {
		return getText();
	}
	
	@Override
	public String getKey() {
		return null;
	}

	@Override
	public String getText() {
		return null;
	}
	
	@Override
	public Long getSizeHint() {
		return null;
	}
	
	@Override
	public Long getMaxSize() {
		return null;
	}
	
	@Override
	public void setCapacity(long size) {
	}
	
	@Override
	public boolean isReadOnly() {
		return false;
	}
	
	@Override
	public boolean isHidden() {
		return false;
	}
	
	@Override
	public boolean isLocked() {
		return false;
	}
	
	@Override
	public boolean isDirty() {
		return false;
	}
	
	public boolean isSealed() {
		return false;
	}
	
	@Override
	public boolean isEnabled() {
		return false;
	}
	
	@Override
	public boolean isSelected() {
		return false;
	}
	
	@Override
	public boolean isExpanded() {
		return false;
	}
	
	@Override
	public boolean isVisible() {
		return false;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}
	
	@Override
	public NullSegment copy() {
		try {
			return (NullSegment) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
	
}
