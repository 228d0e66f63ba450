package com.lannevan.core.api.lifecycle;

/**
 * Marks a reference-counted holder whose resources are committed or rolled back when its last owner releases it.
 */
public interface Releasable {
}
