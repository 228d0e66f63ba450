/*
 * Both methods take a path P and a FlaggedDescriptor; one returns a list of headers D, and the
 * other returns a PathSelection typed on a subtype of P and on D.
 */
package com.lannevan.core.api.detectors;

import com.lannevan.core.api.filter.PathSelection;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.model.FileSystemPath2;

import java.util.List;

public interface ListDetector<D extends EntryHeader, P extends FileSystemPath2> extends Detector {

	List<D> findAll(P path, FlaggedDescriptor flag);

	PathSelection<? extends P, D> query(P path, FlaggedDescriptor flag);

}
