/*
 * Declares tail settings: a start offset, a warning switch for compressed files, and a
 * dynamic-tail switch.
 */
package com.lannevan.core.api.search.engine;

public interface TailOptions {

    int getTailStartOffset();

    boolean isCompressedFileWarningOnTail();

    boolean isDynamicTail();

}
