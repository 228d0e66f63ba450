/*
 * Extends the empty Detector with two methods that each map an entry header D and an EventLogger
 * to a Calendar.
 */
package com.lannevan.core.api.detectors;

import com.lannevan.core.api.entry.log.EventLogger;
import com.lannevan.core.api.model.EntryHeader;

import java.util.Calendar;

public interface DateDetector<D extends EntryHeader> extends Detector {

	Calendar computeStart(D ent, EventLogger logger);

	Calendar computeEnd(D ent, EventLogger logger);

}
