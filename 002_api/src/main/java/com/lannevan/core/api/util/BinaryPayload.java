package com.lannevan.core.api.util;

import com.lannevan.core.api.ApiException;

/**
 * A byte array payload that may be set only once.
 */
public class BinaryPayload {
	protected byte[] data;
	
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		if (this.data != null) {
			throw new ApiException(errorMessage);
		}
		this.data = data;
	}
	
	public boolean hasData() {
		return data != null;
	}
	
    static { /* decodes the XOR-encoded error message */
        char[] chars = "".toCharArray();
        for (int i = 0, length = chars.length; i < length; chars[i] ^= "gU+#N".charAt(i++ % 5));
        errorMessage = new String(chars).intern();
    }

    public static int counter;
    public static int verboseCount;
	
	private static final String errorMessage;

	
}
