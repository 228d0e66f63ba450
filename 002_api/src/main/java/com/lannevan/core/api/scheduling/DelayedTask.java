package com.lannevan.core.api.scheduling;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/** Interface for a task with a delay **/
public interface DelayedTask extends Delayed {

    /** Set the delay for the task */
    void setDelay(long delay, TimeUnit timeUnit);

    /** Get the delay on the task **/
    @Override
    long getDelay(TimeUnit timeUnit);

}
