/*
 * Extends ManagedTask with two operations, each taking a java.util.concurrent.Semaphore.
 */
package com.lannevan.core.api.scheduling;

import java.util.concurrent.Semaphore;

public interface SemaphoreSupport extends ManagedTask {

    void acquire(Semaphore semaphore);

    void release(Semaphore semaphore);

}
