package com.lannevan.core.kernel.pool;

/**
 * Operation has been rejected by load control mechanism.
 */
public class PoolException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public static int sampleCount;

    public PoolException(String message) {
        super(message);
    }
}
