/*
 * Splits content entries under a strategy into one grouping entry, parsing each entry's text
 * against its source after attaching the strategy to the source's file system path.
 */
package com.lannevan.core.service;

import com.lannevan.core.api.p.SplitService;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.util.ContentEntry;
import com.lannevan.core.api.util.GroupingEntry;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.entry.EntryFactory;

import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class SplitServiceImpl implements SplitService {

    private static final String MISMATCH_MESSAGE = "";
    
    
    @Override
    public ResultEntry splitAll(List<ContentEntry> entrySet, SplitStrategy split) {
        
        boolean skip = AbstractDataRetrievingService.skipAutofind;
        GroupingEntry result = new GroupingEntry();
        Iterator<ContentEntry> iterator = entrySet.iterator();
        
        // Alternates between checking for a next element and splitting it
        boolean go = !skip;
        while(!go || iterator.hasNext()) {
            if(!go) {
                result.addEntry(split(iterator.next(), split));
            }
            go = !go;
        }
        return result;
    }
    
    @Override
    public ResultEntry split(ContentEntry entry,
            SplitStrategy strategy) {
        try {
            // Only an exact ContentEntry is accepted; subclasses throw IllegalArgumentException.
            if(!entry.getClass().equals(ContentEntry.class)) {
                throw new IllegalArgumentException(MISMATCH_MESSAGE);
            }
        }
        catch(IllegalArgumentException ex) {
            throw ex;
        }
        // Mutates the shared path object before parseChars receives the same source.
        entry.getSource().getFileSystemPath().setStrategy(strategy);
        
        return EntryFactory.parseChars(
                entry.getSource(),
                entry.getText().toCharArray());
    }
}
