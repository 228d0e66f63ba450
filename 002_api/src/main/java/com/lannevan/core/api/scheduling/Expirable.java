package com.lannevan.core.api.scheduling;

/** Interface for an object that has a ttl **/
public interface Expirable extends ManagedTask {

    /** Get milliseconds remaining **/
    long getRemaining();

    /** Whether expired or not */
    boolean isExpired();

}
