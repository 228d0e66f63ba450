/*
 * Exception raised when charset detection fails, keeping both a message and the underlying cause.
 */
package com.lannevan.core.kernel.charset;

import com.lannevan.core.api.ApiException;

public class CharsetDetectionException
		extends ApiException {
	
	private static final long serialVersionUID = 7133743055060514519L;
	
	public CharsetDetectionException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
