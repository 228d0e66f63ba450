package com.lannevan.core.api.scheduling;

/** Interface for an object that keeps a running count */
public interface Countable {

    /** Get the current count **/
    int getCount();

    /** Reset the current count */
    void reset();

}
