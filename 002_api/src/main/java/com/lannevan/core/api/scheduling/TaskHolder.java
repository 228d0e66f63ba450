package com.lannevan.core.api.scheduling;

/** Interface for an object that can have a task associated with it */
public interface TaskHolder extends TaskAcceptor {

    /** Get the active task */
    ManagedTask getTask();

    /** Set the active task */
    void setTask(ManagedTask managedTask);

    void clear();

}
