package com.lannevan.core.api.scheduling;

public interface ManagedTask extends Named, Stoppable, DelayedTask, Countable, ComponentSource {

    void begin();

    void end();

}
