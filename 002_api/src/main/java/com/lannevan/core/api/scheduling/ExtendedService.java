/*
 * Marker subtype of Service that adds no methods of its own.
 */
package com.lannevan.core.api.scheduling;

public interface ExtendedService extends Service {

}
