package com.lannevan.core.service;

import com.lannevan.core.api.entry.ContentEntry;
import com.lannevan.core.api.entry.GroupingEntry;
import com.lannevan.core.api.entry.ResultEntry;
import com.lannevan.core.api.service.SplitService;
import com.lannevan.core.api.strategy.SplitStrategy;
import com.lannevan.core.kernel.processing.ContentSplitter;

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
                result.add(splitEntry(iterator.next(), split));
            }
            go = !go;
        }
        return result;
    }
    
    @Override
    public ResultEntry splitEntry(ContentEntry entry,
            SplitStrategy strategy) {
        try {
            if(!entry.getClass().equals(ContentEntry.class)) {
                throw new IllegalArgumentException(MISMATCH_MESSAGE);
            }
        }
        catch(IllegalArgumentException ex) {
            throw ex;
        }
        entry.getDocument().getSettings().setStrategy(strategy);
        
        return ContentSplitter.split(
                entry.getDocument(),
                entry.getText().toCharArray());
    }
}
