/*
 * Empty marker interface with no methods, extended by detect, discover, fetch, index, path and
 * split services.
 */
package com.lannevan.core.api.service.data;

public interface ServiceTag {
}
