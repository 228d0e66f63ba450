package com.lannevan.core.kernel.tail.support;

import com.lannevan.core.api.BaseException;
import com.lannevan.core.api.EmptyResultException;
import com.lannevan.core.api.RequestException;
import com.lannevan.core.api.TransientException;
import com.lannevan.core.api.config.Config;
import com.lannevan.core.api.provider.data.DataService;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.store.Level;
import com.lannevan.core.api.result.store.ResultEntryStore;
import com.lannevan.core.api.service.TailService;
import com.lannevan.core.api.tail.AutofindReport;
import com.lannevan.core.api.tail.EntryState;
import com.lannevan.core.api.tail.TailLsResultEntry;
import com.lannevan.core.api.tail.TailPlan;
import com.lannevan.core.api.tail.TailTask;
import com.lannevan.core.kernel.tail.state.TailStateChecker;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class TailLsFetcher {

    private static final Logger LOG = Logger.getLogger(TailLsFetcher.class);

    public static final String SHARED_TEXT = decode("");
    private static final String LOCAL_TEXT = decode("");

    private static final long MAX_ATTEMPTS = 5;

    private static final long MAX_STALLS = 3;

    private final AutofindReport request;

    private final ResultEntryStore<ResultEntry> listener;

    private final Config canceler;

    private final TailStateChecker readableFilter;

    private final TailService<TailTask, ResultEntry, AutofindReport> tailService;

    TailLsFetcher(AutofindReport request, DataService service, ResultEntryStore<ResultEntry> listener,
                  Config canceler, TailStateChecker readableFilter) {
        this.request = request;
        this.listener = listener;
        this.canceler = canceler;
        this.readableFilter = readableFilter;
        this.tailService = (TailService) service.getService(TailService.class);
    }

    TailPlan fetch(List<TailLsResultEntry> entries) {
        try {
            TailPlan result = fetchWithRetry(toResult(entries));
            if (result != null && result.getEntries().isEmpty()) {
                return emptyResult();
            }
            DebugLog.log(MESSAGES[4], result);
            return result;
        } catch (EmptyResultException __) {
            return emptyResult();
        } catch (RequestException e) {
            if (e.getMessage().startsWith(MESSAGES[5])) {
                return emptyResult();
            }
            rethrowUnlessCancelled(e);
        } catch (BaseException e) {
            rethrowUnlessCancelled(e);
        }
        return null;
    }


    private TailPlan toResult(List<TailLsResultEntry> entries) {
        TailPlan result = new TailPlan();
        entries.forEach((entry) -> result.add(entry));
        return result;
    }

    private TailPlan fetchWithRetry(TailPlan input) {
        TailPlan result = null;
        AtomicInteger stallCount = new AtomicInteger(0);
        int attempts = 0;

        while ((attempts++ < MAX_ATTEMPTS) && (result == null)) {
            result = tryFetch(input, stallCount);
            if (canceler.isCancelled()) {
                return null;
            }
        }

        if (result == null) {
            throw new BaseException(MESSAGES[0]);
        }
        return result;
    }

    private TailPlan tryFetch(TailPlan input, AtomicInteger stallCount) {

        try {
            TailPlan result = tailService.resolve(request, canceler, input);

            if (!checkAndWait(result, stallCount)) {
                return null;
            }

            return result;
        } catch (TransientException e) {
            LOG.warn(e.getMessage(), e);
            return null;
        }
    }

    private boolean checkAndWait(TailPlan result, AtomicInteger stallCount) {
        if (isReadable(result)) {
            return true;
        }

        if (stallCount.incrementAndGet() >= MAX_STALLS) {
            LOG.warn(MESSAGES[3] + stallCount);
            return true;
        }

        LOG.warn(MESSAGES[2]);

        try {
            Thread.sleep(30);
        } catch (InterruptedException __) {
            // Ignore
        }

        return false;
    }

    private boolean isReadable(TailPlan result) {
        final String message = MESSAGES[6];
        return result.getEntries().stream()
                .filter(e -> e.getState() == EntryState.NON_READABLE)
                .filter(e -> readableFilter.hasPendingWork(e.getTarget()))
                .findAny()
                .map(e -> {
                    LOG.warn(String.format(message, e.getTarget().getName()));
                    return false;
                })
                .orElse(true);
    }

    private TailPlan emptyResult() {
        if (readableFilter.isIdle()) {
            listener.addMessage(Level.WARN,
                    String.format(MESSAGES[1],
                            request.getPath(),
                            request.getDataSource().toString()));
        }
        return new TailPlan();
    }


    private void rethrowUnlessCancelled(BaseException e) {
        if (!canceler.isCancelled()) {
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
