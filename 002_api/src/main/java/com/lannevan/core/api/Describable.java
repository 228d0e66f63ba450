/*
 * Supplies a text description; implemented here by the source- and context-aware exceptions.
 */
package com.lannevan.core.api;

public interface Describable {

    String getDescription();
}
