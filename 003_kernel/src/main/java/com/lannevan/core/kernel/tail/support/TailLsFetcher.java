/*
 * Fetches a tail listing through the TaskDetector model taken from the data service, retrying
 * until a usable result arrives. fetch wraps the entries in a TailLsResult and calls
 * fetchWithRetry, which makes up to five tryFetch attempts; each attempt calls update and lets
 * checkAndWait reject results that still hold unreadable entries with pending work. One stall
 * counter is shared across the attempts, so from the third stall an unreadable result is accepted.
 * Missing resources and empty listings become an empty result, and API errors are suppressed once
 * the canceler reports a system cancel.
 */
package com.lannevan.core.kernel.tail.support;

import com.lannevan.core.api.ApiException;
import com.lannevan.core.api.ResourceNotFoundException;
import com.lannevan.core.api.ResponseException;
import com.lannevan.core.api.ContextExpiredException;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.detectors.TaskDetector;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.model.FileAttributes;
import com.lannevan.core.api.model.TailLsResultEntry;
import com.lannevan.core.api.model.TailLsResult;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.kernel.tail.state.TailStateChecker;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class TailLsFetcher {

    private static final Logger LOG = Logger.getLogger(TailLsFetcher.class);

    public static final String SHARED_TEXT = decode("");
    private static final String LOCAL_TEXT = decode("");

    /**
     * Counts calls, not stalls: attempts++ < 5 is tested with 0 through 4, giving at most five
     * tryFetch calls.
     */
    private static final long MAX_ATTEMPTS = 5;

    /**
     * From the third stall on, an unreadable result is accepted instead of retried.
     */
    private static final long MAX_STALLS = 3;

    private final FileSystemPath2 request;

    private final ValueLogger<ResultEntry> listener;

    private final FlaggedDescriptor canceler;

    private final TailStateChecker readableFilter;

    private final TaskDetector<EntryHeader, ResultEntry, FileSystemPath2> tailService;

    TailLsFetcher(FileSystemPath2 request, DataService service, ValueLogger<ResultEntry> listener,
                  FlaggedDescriptor canceler, TailStateChecker readableFilter) {
        this.request = request;
        this.listener = listener;
        this.canceler = canceler;
        this.readableFilter = readableFilter;
        // The model lookup is cast to the raw detector type, so the service has to supply a
        // TaskDetector.
        this.tailService = (TaskDetector) service.getModel(TaskDetector.class);
    }

    /**
     * Returns a result, an empty result, or null when a system cancel stopped the retry loop or
     * suppressed an error.
     */
    TailLsResult fetch(List<TailLsResultEntry> entries) {
        try {
            TailLsResult result = fetchWithRetry(toResult(entries));
            // A null result from a cancel skips this check and comes back as null after the debug
            // call.
            if (result != null && result.getEntries().isEmpty()) {
                return emptyResult();
            }
            DebugLog.log(MESSAGES[4], result);
            return result;
        } catch (ResourceNotFoundException __) {
            return emptyResult();
        } catch (ResponseException e) {
            // Only responses whose message starts with this prefix count as an empty listing; any
            // other one propagates unless cancelled.
            if (e.getMessage().startsWith(MESSAGES[5])) {
                return emptyResult();
            }
            rethrowUnlessCancelled(e);
        } catch (ApiException e) {
            rethrowUnlessCancelled(e);
        }
        return null;
    }


    private TailLsResult toResult(List<TailLsResultEntry> entries) {
        TailLsResult result = new TailLsResult();
        entries.forEach((entry) -> result.add(entry));
        return result;
    }

    private TailLsResult fetchWithRetry(TailLsResult input) {
        TailLsResult result = null;
        // Shared by all attempts, so stalls add up across retries; context expiries do not add to
        // it.
        AtomicInteger stallCount = new AtomicInteger(0);
        int attempts = 0;

        while ((attempts++ < MAX_ATTEMPTS) && (result == null)) {
            result = tryFetch(input, stallCount);
            // Checked after every attempt, even a successful one, so a system cancel always makes
            // this method return null.
            if (canceler.isSystem()) {
                return null;
            }
        }

        // Five failed attempts end here, for example three context expiries followed by two
        // stalls, since neither stall reaches the limit.
        if (result == null) {
            throw new ApiException(MESSAGES[0]);
        }
        return result;
    }

    private TailLsResult tryFetch(TailLsResult input, AtomicInteger stallCount) {

        try {
            TailLsResult result = tailService.update(request, canceler, input);

            if (!checkAndWait(result, stallCount)) {
                return null;
            }

            return result;
        } catch (ContextExpiredException e) {
            LOG.warn(e.getMessage(), e);
            return null;
        }
    }

    /**
     * First unreadable result sets the count to 1, sleeps 30 ms and rejects; the second does the
     * same; the third reaches 3 and the result is accepted anyway.
     */
    private boolean checkAndWait(TailLsResult result, AtomicInteger stallCount) {
        if (isReadable(result)) {
            return true;
        }

        if (stallCount.incrementAndGet() >= MAX_STALLS) {
            LOG.warn(MESSAGES[3] + stallCount);
            return true;
        }

        LOG.warn(MESSAGES[2]);

        try {
            // An interrupt only ends this pause early; the attempt still counts as rejected.
            Thread.sleep(30);
        } catch (InterruptedException __) {
            // Ignore
        }

        return false;
    }

    /**
     * Rejects and warns on the first non-readable entry whose owner still has pending work;
     * entries of other types, entries with idle owners and an empty listing all pass.
     */
    private boolean isReadable(TailLsResult result) {
        final String message = MESSAGES[6];
        return result.getEntries().stream()
                .filter(e -> e.getType() == FileAttributes.NON_READABLE)
                .filter(e -> readableFilter.hasPendingWork(e.getOwner()))
                .findAny()
                .map(e -> {
                    LOG.warn(String.format(message, e.getOwner().getName()));
                    return false;
                })
                .orElse(true);
    }

    /**
     * Warns the listener with the request's path and data source only when the state checker is
     * idle, then returns a fresh empty result.
     */
    private TailLsResult emptyResult() {
        if (readableFilter.isIdle()) {
            listener.log(Severity.WARN,
                    String.format(MESSAGES[1],
                            request.getPath(),
                            request.getDataSource().toString()));
        }
        return new TailLsResult();
    }


    /**
     * Under a system cancel the exception is dropped and fetch returns null.
     */
    private void rethrowUnlessCancelled(ApiException e) {
        if (!canceler.isSystem()) {
            throw e;
        }
    }

    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    private static final String MESSAGES[] = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };
}
