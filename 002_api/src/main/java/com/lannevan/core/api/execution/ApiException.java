package com.lannevan.core.api.execution;

/**
 * API root exception.
 * 
 *
 */
public class ApiException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public static boolean verbose;

	/**
	 * Default constructor.
	 */
	public ApiException() {
	}

	/**
	 * Constructor with message & cause.
	 * 
	 * @param message message to associate with self
	 * @param cause the cause capable to define this instance
	 */
	public ApiException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor with message.
	 * 
	 * @param message message to associate with self
	 */
	public ApiException(String message) {
		super(message);
	}

	/**
	 * Constructor with cause.
	 * 
	 * @param cause the cause capable to define this instance
	 */
	public ApiException(Throwable cause) {
		super(cause);
	}
}
