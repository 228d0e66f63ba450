package com.lannevan.core.api.meta;

public interface FlaggedDescriptor extends Descriptor
{
    /**
     * Return true if the object this descriptor represents is readable,
     * otherwise false.
     * @return boolean
     */
    boolean isReadable();

    /**
    * Return true if the object this descriptor represents is writable,
    * otherwise false.
    * @return boolean
    */
    boolean isWritable();

    /**
    * Return true if the object this descriptor represents is special,
    * otherwise false.
    * @return boolean
    */
    boolean isSystem();

    /**
    * Return true if the call this descriptor represents runs alone: it takes the exclusive permit, and the tasks
    * waiting under its name are ended when it is done. No descriptor is exclusive.
    * @return boolean
    */
    default boolean isExclusive() {
        return false;
    }
}
