/*
 * Describable that also exposes the EntryHeader an object relates to.
 */
package com.lannevan.core.api;

import com.lannevan.core.api.model.EntryHeader;

public interface ContextAware extends Describable {

    EntryHeader getContext();
}
