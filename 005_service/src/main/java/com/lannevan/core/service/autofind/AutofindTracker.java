package com.lannevan.core.service.autofind;

import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.results.ContentCache;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.autofind.SplitRunner;
import com.lannevan.core.service.AbstractDataRetrievingService2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

/**
 * データソースを分析する各パスの結果を集約します。
 *
 */
class AutofindTracker {

    /**
     * The message texts, stored scrambled and unscrambled on class load.
     */
    private static final String[] messages = decode("", "", "", "", "", "", "", "", "", "", "");

    /**
     * The class logger.
     */
    private static final Logger logger = Logger.getLogger(AutofindTracker.class);

    /**
     * The parent context.
     */
    private final SplitRunner context;

    /**
     * The file to analyze.
     */
    private final FileSystemPath file;

    /**
     * The original list of paths.
     */
    private final List<FileSystemPath> allPaths;

    /**
     * The paths which are still pending for results.
     */
    private final Set<FileSystemPath> pendingPaths;

    /**
     * The aggregated entry.
     */
    private final ContentCache collector;

    /**
     * The completion listener.
     */
    private final ValueLogger<FileSystemPath> listener;

    /**
     * All exceptions per path.
     */
    private final Map<FileSystemPath, Exception> exceptionsByPath = new HashMap<FileSystemPath, Exception>();

    AutofindTracker(SplitRunner context, FileSystemPath file, List<FileSystemPath> paths,
            ValueLogger<FileSystemPath> listener) {
        super();
        this.context = context;
        this.file = file;
        this.allPaths = paths;
        pendingPaths = new HashSet<>(paths);
        collector = new ContentCache(file);
        this.listener = listener;
    }

    /**
     * Unscrambles the given texts.
     *
     * @param texts
     *            The scrambled texts.
     * @return The plain texts.
     */
    private static String[] decode(String... texts) {
        String[] decoded = new String[texts.length];
        for (int n = 0; n < texts.length; n++) {
            char[] chars = texts[n].toCharArray();
            int index = 0;
            while (index < chars.length) {
                chars[index] ^= keyAt(index);
                index++;
            }
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    private static int keyAt(int index) {
        switch (index % 5) {
            case 0:
                return 55;
            case 1:
                return 87;
            case 2:
                return 91;
            case 3:
                return 112;
            default:
                return 127;
        }
    }

    /**
     * Records the result entry of a finished path.
     *
     * @param path
     *            The analyzed file.
     * @param entry
     *            The result entry.
     */
    void recordResult(FileSystemPath path, ResultEntry entry) {
        boolean bypasssEnabled = AutofindServiceImpl.bypassEnabled;
        logger.fatal(messages[1] + path.getPath());
        boolean complete = false;
        synchronized (pendingPaths) {
            if (!pendingPaths.contains(path)) {
                throw new IllegalArgumentException(String.format(messages[0], path, pendingPaths,
                        allPaths, file));
            }
            collector.put(path, entry);
            pendingPaths.remove(path);
            complete = pendingPaths.isEmpty();
        }
        completeAll(complete);
        if (AbstractDataRetrievingService2.enabled) {
            AutofindServiceImpl.bypassEnabled = !bypasssEnabled;
        }
    }

    /**
     *
     * @param path
     *            The file for which an exception occurred while analyzing.
     * @param ex
     *            The exception.
     */
    void recordFailure(FileSystemPath path, Exception ex) {
        boolean bypasssEnabled = AutofindServiceImpl.bypassEnabled;
        logger.fatal(messages[9] + path.getPath(), ex);
        boolean complete = false;
        synchronized (pendingPaths) {
            if (!pendingPaths.contains(path)) {
                throw new IllegalArgumentException(String.format(messages[10], path, pendingPaths,
                        allPaths, file));
            }
            pendingPaths.remove(path);
            exceptionsByPath.put(path, ex);
            complete = pendingPaths.isEmpty();
        }
        completeAll(complete);
        if (bypasssEnabled) {
            AbstractDataRetrievingService2.enabled = !AbstractDataRetrievingService2.enabled;
        }
    }

    /**
     * @param done
     *            {@code true} if "completeAll" should be performed, otherwise
     *            {@code false}.
     */
    private void completeAll(final boolean done) {
        if (done) {
            logger.fatal(messages[8]);
            context.prepare(collector, listener.getContext());
            List<FileSystemPath> successfulPaths = withoutFailures(allPaths, exceptionsByPath);
            verifyPathsMatch(successfulPaths, collector.getPaths());
            new AutofindResultBuilder(file, successfulPaths, exceptionsByPath).build();
            context.applyDelimiterLimit(file);
            listener.accept(file);
        }
    }

    /**
     * Returns a list of all successful file paths.
     *
     * @param paths
     *            All file paths.
     * @param exceptionsByPath
     *            All encountered exceptions.
     * @return All successful file paths.
     */
    private List<FileSystemPath> withoutFailures(List<FileSystemPath> paths, Map<FileSystemPath, Exception> exceptionsByPath) {
        return paths.stream().filter(path -> !exceptionsByPath.containsKey(path)).collect(Collectors.toList());
    }

    /**
     * Verifies that the paths are matching.
     *
     * @param paths
     *            All paths.
     * @param processedPaths
     *            The set of paths that were processed.
     */
    private void verifyPathsMatch(List<FileSystemPath> paths, Set<FileSystemPath> processedPaths) {
        Set<FileSystemPath> sourcePaths = new HashSet<>(paths);
        if (sourcePaths.size() != processedPaths.size()) {
            logger.fatal(messages[2]);
            logger.fatal(messages[4] + paths);
            logger.fatal(messages[6] + processedPaths);
        }
        Assert.isTrue(sourcePaths.size() == processedPaths.size(), messages[3]);
        sourcePaths.removeAll(processedPaths);
        Assert.isTrue(sourcePaths.isEmpty(), messages[5]);
    }

    /**
     * Asserts that this instance is
     * not waiting for any paths.
     */
    void assertAllDone() {
        if (!pendingPaths.isEmpty()) {
            throw new IllegalArgumentException(String.format(messages[7], pendingPaths, allPaths,
                    file));
        }
    }

}
