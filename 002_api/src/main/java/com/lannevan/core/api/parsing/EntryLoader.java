/*
 * Declares one call that maps a message string to a LogLevel.
 */
package com.lannevan.core.api.parsing;

import com.lannevan.core.api.util.LogLevel;

public interface EntryLoader {

    LogLevel load(String message);

}
