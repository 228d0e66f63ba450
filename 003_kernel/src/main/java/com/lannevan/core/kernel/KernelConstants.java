package com.lannevan.core.kernel;

/**
 * The Class KernelConstants.
 * Class is responsible for storing application level constants
 */
public class KernelConstants {

	/** The Constant CONNECT_TIMEOUT. */
	public static final int CONNECT_TIMEOUT = 30000;
	
	/** The Constant READ_TIMEOUT. */
	public static final int READ_TIMEOUT = 30000;
	
	/** The Constant WRITE_TIMEOUT. */
	public static final int WRITE_TIMEOUT = 30000;

	/** The Constant CALL_TIMEOUT. */
	public static final int CALL_TIMEOUT = 30000;
	
	/** The Constant IDLE_TIMEOUT. */
	public static final int IDLE_TIMEOUT = 30000;
	
	/** The Constant BUFFER_SIZE. */
	public static final int BUFFER_SIZE = 20_000;
	
	/** The Constant MAX_RETRY_DELAY. */
	public static final int MAX_RETRY_DELAY = 30000;
	
	/** The Constant SOCKET_TIMEOUT. */
	public static final int SOCKET_TIMEOUT = 30000;
	
	public static final int MAX_DEPTH = 2;
	
	public static final int MIN_DEPTH = 1;
	
	public static final int MAX_ATTEMPTS = 15;
	
	public static final long CACHE_CAPACITY = 64 * 1024;
	
	public static final long CACHE_EXPIRY_MS = 250;
	
	public static final String PRIMARY_TEXT = decode("");
	
	public static final String SECONDARY_TEXT = decode("");
	
	public static int counter;
	
	
	private KernelConstants() {};
	
	/**
	 * Reverses the character masking applied to stored text.
	 *
	 * @param text the masked text
	 * @return the plain text
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 103;
					break;
				case 1:
					key = 49;
					break;
				case 2:
					key = 33;
					break;
				case 3:
					key = 119;
					break;
				default:
					key = 87;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
	
}
