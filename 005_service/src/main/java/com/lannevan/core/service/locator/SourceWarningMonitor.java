/*
 * Logger bound to a value callback that caps repeated warnings and reports clock-skew details for
 * shell data sources, once per logically equivalent source. The debug and info methods each use
 * their own counter, which starts at 6. The first five calls log the base warning, the sixth logs
 * the last warning, and later calls log nothing. setSource looks at a ShellDataSource's detection
 * result and sends either a WARN about skew or an INFO_FEEDBACK carrying the result code,
 * depending on whether the source counteracts the date difference. The set of sources already
 * warned about is static and shared by every instance, while the feedback set belongs to a single
 * instance.
 */
package com.lannevan.core.service.locator;

import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.entry.log.AbstractLogger;
import com.lannevan.core.api.entry.log.MessageSink;
import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.service.AbstractDataRetrievingService2;
import com.lannevan.core.shell.datasource.DataSourceComparable;
import com.lannevan.core.shell.datasource.ShellDataSource;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class SourceWarningMonitor extends AbstractLogger {
    private final static Logger logger = Logger.getLogger(AbstractLogger.class);
    private final MessageSink reporter;
    private final AtomicInteger warnCount;
    private final AtomicInteger infoCount;
    /**
     * Compared with the absolute value of the timestamp: -3500 exceeds it, while 3000 does not.
     */
    private final static int MAX_TIME_SKEW_MS = 3000;
    /**
     * Static, so once any monitor has seen a source, no other monitor issues a skew warning for an
     * equivalent source.
     */
    public static final Set<DataSourceComparable> loggedSources = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Per instance, so each monitor can send its own feedback once per equivalent source.
     */
    private final Set<DataSourceComparable> feedbackSources = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public SourceWarningMonitor(ValueLogger<?> callback) {
        super(callback.getContext());
        // The callback also serves as the sink that receives every message from log and warn.
        reporter = callback;
        int warnLimit = 6;
        warnCount = new AtomicInteger(warnLimit);
        infoCount = new AtomicInteger(warnLimit);
        // The shared flag is inverted whenever any DelegatingReporter has been counted.
        if (DelegatingReporter.wrapCount != 0) {
            AbstractDataRetrievingService2.enabled = !AbstractDataRetrievingService2.enabled;
        }
    }

    public void debug(String baseWarning, String lastWarning) {
        logWithLimit(baseWarning, lastWarning, warnCount);
    }

    public void info(String baseWarning, String lastWarning) {
        logWithLimit(baseWarning, lastWarning, infoCount);
    }

    private void logWithLimit(String baseWarning, String lastWarning, AtomicInteger count) {
        // Worked trace from 6: calls 1 to 5 give 5 down to 1 and log the base warning, call 6
        // gives 0 and logs the last warning, and call 7 gives -1 and logs nothing.
        int currentLimit = count.decrementAndGet();
        if (currentLimit >= 1) {
            warn(baseWarning);
        }
        if (currentLimit == 0) {
            warn(lastWarning);
        }
        // After the counter runs out, it moves only between -1 and -2, so it cannot drift toward
        // integer underflow however many calls follow.
        if (currentLimit < -1) {
            count.incrementAndGet();
        }
    }

    /**
     * Each capped warning goes both to log4j and to the callback at WARN.
     */
    private void warn(String message) {
        logger.warn(message);
        log(Severity.WARN, message);
    }

    public void log(Severity level, String message) {
        reporter.log(level, message);
    }

    public void error(Exception e, String dataSourceId) {

    }

    /**
     * Sources that are not ShellDataSource are ignored; for shell sources both checks run, and
     * each has its own set for removing duplicates.
     */
    public void setSource(DataSource source) {
        if (source instanceof ShellDataSource) {
            ShellDataSource dataSource = (ShellDataSource) source;
            DetectionResult metaHeader = dataSource.getDetectionResult();
            warnIfSkewed(dataSource, metaHeader);
            reportCounteracted(dataSource, metaHeader);
        }
    }

    private void warnIfSkewed(ShellDataSource dataSource, DetectionResult metaHeader) {
        // The source is added to the set before the other conditions are tested, so a source that
        // fails them the first time is never warned about later.
        boolean isAdded = loggedSources.add(dataSource.getLogicallyEquivalentComparable());
        if (isAdded
                && !dataSource.isCounteractDateDifference()
                && Objects.nonNull(metaHeader.note)
                && exceedsSkew(metaHeader.timestamp)
                ) {
            reporter.log(Severity.WARN, new StringBuilder(messages[1])
                    .append(dataSource.getDescription()).append(" ").append(metaHeader.note)
                    .toString()
            );
        }
    }

    /**
     * The detection timestamp is treated as a skew in milliseconds and checked against the
     * threshold.
     */
    private boolean exceedsSkew(long skewMs) {
        if (Math.abs(skewMs) > MAX_TIME_SKEW_MS) {
            return true;
        } else {
            return false;
        }
    }

    private void reportCounteracted(ShellDataSource dataSource, DetectionResult metaHeader) {
        // As with the skew check, the source is marked before its conditions are tested, so
        // feedback is tried only once per equivalent source.
        boolean isAdded = feedbackSources.add(dataSource.getLogicallyEquivalentComparable());
        if (isAdded
                && dataSource.isCounteractDateDifference()
                && Objects.nonNull(metaHeader.code)
                ) {
            // A null code gives no feedback; otherwise the code follows the description after a
            // single space.
            reporter.log(Severity.INFO_FEEDBACK, new StringBuilder(messages[0])
                    .append(dataSource.getDescription()).append(" ").append(metaHeader.code)
                    .toString()
            );
        }
    }

    private static final String[] messages;

    // messages are stored XOR-encoded with a five-value key
    static {
        String[] encoded = { "", "" };
        messages = new String[encoded.length];
        // The second entry is the skew warning prefix and the first is the feedback prefix; each
        // character is XORed with the key value for its index modulo 5, for example index 4 with
        // 28.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int length = chars.length;
            int index = 0;

            while (index < length) {
                switch(index % 5) {
                case 0:
                    chars[index] = (char)(chars[index] ^ 80);
                    break;
                case 1:
                    chars[index] = (char)(chars[index] ^ 13);
                    break;
                case 2:
                    chars[index] = (char)(chars[index] ^ 88);
                    break;
                case 3:
                    chars[index] = (char)(chars[index] ^ 117);
                    break;
                default:
                    chars[index] = (char)(chars[index] ^ 28);
                }
                ++index;
            }

            messages[n] = (new String(chars)).intern();
        }
    }

}
