package com.lannevan.core.kernel.pool;

import java.util.concurrent.Semaphore;

/**
 * Exposes the protected reducePermits method of the superclass.
 */
class ResizableSemaphore extends Semaphore {
    private static final long serialVersionUID = 1L;


    ResizableSemaphore(int permits) {
        super(permits);
    }

    @Override
    public void reducePermits(int reduction) {
        super.reducePermits(reduction);
    }
}
