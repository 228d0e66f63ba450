/*
 * Read-only view of a named item with a path and hidden flag.
 */
package com.lannevan.core.api.meta;

public interface Descriptor
{
    String getName();

    String getPath();

    boolean isHidden();
}
