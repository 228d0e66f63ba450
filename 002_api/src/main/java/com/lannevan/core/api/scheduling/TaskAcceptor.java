package com.lannevan.core.api.scheduling;

/** Interface for an object accepting a task */
public interface TaskAcceptor {

    void submit(ManagedTask managedTask);
}
