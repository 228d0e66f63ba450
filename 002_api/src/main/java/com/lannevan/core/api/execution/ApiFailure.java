package com.lannevan.core.api.execution;

/**
 * API exception subtype.
 * 
 *
 */
public class ApiFailure extends ApiException {
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor.
	 */
	public ApiFailure() {
	}

	/**
	 * Constructor with message & cause.
	 * 
	 * @param message message to associate with self
	 * @param cause the cause capable to define this instance
	 */
	public ApiFailure(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor with message.
	 * 
	 * @param message message to associate with self
	 */
	public ApiFailure(String message) {
		super(message);
	}

	/**
	 * Constructor with cause.
	 * 
	 * @param cause the cause capable to define this instance
	 */
	public ApiFailure(Throwable cause) {
		super(cause);
	}
}
