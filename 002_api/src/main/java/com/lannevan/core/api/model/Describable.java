/*
 * Supplies an identifier string and a description text for an object.
 */
package com.lannevan.core.api.model;

public interface Describable {

	String getUuid();

	String getDescription();
}
