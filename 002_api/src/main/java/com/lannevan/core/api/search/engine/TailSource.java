/*
 * Declares a source given as a LogLevelMapping together with an int count, shared by the tail and
 * search configurations.
 */
package com.lannevan.core.api.search.engine;

import com.lannevan.core.api.util.LogLevelMapping;

public interface TailSource {

    LogLevelMapping getSource();

    int getCount();

}
