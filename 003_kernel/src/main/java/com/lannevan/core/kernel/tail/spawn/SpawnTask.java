package com.lannevan.core.kernel.tail.spawn;

import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.util.SplitEntry;
import com.lannevan.core.kernel.split.SplitFactory;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

class SpawnTask
{

    /*
     *
     * Checks a sample read from a newly found file against the split strategy
     * of the tailed entry: the entry delimiter must be found in the sample
     * and, if the strategy has a date format, the entries must carry a date.
     * If the sample fits, the file is tailed with the strategy as it is;
     * otherwise autofind has to look for the strategy of the file first.
     *
     */

    private static final Logger LOGGER = Logger.getLogger( SpawnTask.class );

    private final String path;
    private final String taskId;
    private final List< SplitEntry > sample;
    private final SplitStrategy strategy;
    private final ValueLogger< ResultEntry > listener;

    SpawnTask( String path,
               String taskId,
               List< SplitEntry > sample,
               SplitStrategy strategy,
               ValueLogger< ResultEntry > listener )
    {
        this.path = path;
        this.taskId = taskId;
        this.sample = sample;
        this.strategy = strategy;
        this.listener = listener;
    }

    /**
     * @return true if the file can be tailed with the strategy of the entry,
     *         false if autofind must find its strategy first
     */
    boolean check()
    {
        if( strategy == null || strategy.isAutofindNeeded() )
        {
            return false;
        }

        if( sample.isEmpty() )
        {
            // nothing to judge by (an empty file or no entry split): keep the strategy
            return true;
        }

        if( !fitsDelimiter() )
        {
            report( "entry delimiter not found" );
            return false;
        }

        if( !fitsDateFormat() )
        {
            report( "no entry carries a date of the date format" );
            return false;
        }

        return true;
    }

    private boolean fitsDelimiter()
    {
        if( strategy.getEntryDelimiterType() != SplitStrategy.EntryDelimiterType.REGEX
            || strategy.isEntryDelimiterNewline() )
        {
            return true;
        }

        // more than one entry means the delimiter has cut the sample
        return sample.size() > 1 || SplitFactory.matches( sample.get( 0 ).getText(), strategy );
    }

    private boolean fitsDateFormat()
    {
        if( StringUtils.isBlank( strategy.getDateFormat() ) )
        {
            return true;
        }

        for( SplitEntry entry : sample )
        {
            if( entry.getDate() != null )
            {
                return true;
            }
        }

        return false;
    }

    private void report( String reason )
    {
        String message = String.format( "%s (%s): %s, the split strategy is searched anew", path, taskId, reason );
        LOGGER.info( message );
        listener.log( Severity.INFO_JUSTLOG, message );
    }
}
