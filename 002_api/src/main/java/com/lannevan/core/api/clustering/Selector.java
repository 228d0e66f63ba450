/*
 * A single method returns the chosen entries; both selectors here build their clusters in the
 * constructor.
 */
package com.lannevan.core.api.clustering;

import com.lannevan.core.api.model.EntryHeader;

import java.util.List;

interface Selector {

	List<EntryHeader> select();
}
