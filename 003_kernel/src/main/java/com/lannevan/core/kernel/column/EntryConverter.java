package com.lannevan.core.kernel.column;

import com.lannevan.core.api.util.SplitEntry;
import com.lannevan.core.api.util.StructuredEntry;

/**
 * Converts a split entry into an entry cut into columns.
 */
public
interface EntryConverter {

  StructuredEntry
  convert(SplitEntry splitEntry);

}
