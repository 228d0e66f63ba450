/*
 * Empty marker interface with no methods, extended by every service interface in package p.
 */
package com.lannevan.core.api.p;

public interface ServiceMarker {
}
