/*
 * Monitoring sink type that adds nothing beyond Expirable.
 */
package com.lannevan.core.api.monitoring;

import com.lannevan.core.api.scheduling.Expirable;

public interface MonitoringSink
    extends Expirable
{

}
