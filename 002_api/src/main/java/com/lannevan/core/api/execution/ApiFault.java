package com.lannevan.core.api.execution;

/**
 * API exception subtype.
 * 
 *
 */
public class ApiFault extends ApiException {
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor.
	 */
	public ApiFault() {
	}

	/**
	 * Constructor with message & cause.
	 * 
	 * @param message message to associate with self
	 * @param cause the cause capable to define this instance
	 */
	public ApiFault(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor with message.
	 * 
	 * @param message message to associate with self
	 */
	public ApiFault(String message) {
		super(message);
	}

	/**
	 * Constructor with cause.
	 * 
	 * @param cause the cause capable to define this instance
	 */
	public ApiFault(Throwable cause) {
		super(cause);
	}
}
