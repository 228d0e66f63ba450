package com.lannevan.core.api.scheduling;

/** Interface for an object that has a name and key */
public interface Named {

    /** Get the name */
    String getName();

    /** Get the key */
    String getKey();

}
