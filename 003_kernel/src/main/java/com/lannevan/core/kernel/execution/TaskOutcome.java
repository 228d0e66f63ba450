/*
 * Result flags of one task run, read to choose the follow-up handling.
 */
package com.lannevan.core.kernel.execution;

interface TaskOutcome {

    boolean isSucceeded();

    boolean isFailed();

    boolean isRescheduled();
}
