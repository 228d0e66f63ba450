package com.lannevan.core.api.scheduling;

/** Interface for an object that can be stopped and has a flag to denote whether it is running or not */
public interface Stoppable {


    boolean isRunning();


    void stop();

}
