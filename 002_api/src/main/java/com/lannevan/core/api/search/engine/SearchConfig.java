/*
 * Combines a TailSource with SearchOptions into the configuration that SearchService.search takes.
 */
package com.lannevan.core.api.search.engine;

public interface SearchConfig extends TailSource, SearchOptions {
}
