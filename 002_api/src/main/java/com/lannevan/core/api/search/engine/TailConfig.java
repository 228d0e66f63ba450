/*
 * Combines a TailSource with TailOptions into the configuration that TailService takes.
 */
package com.lannevan.core.api.search.engine;

public interface TailConfig extends TailSource, TailOptions {
}
