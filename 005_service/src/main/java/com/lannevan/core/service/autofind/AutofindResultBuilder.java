/*
 * Builds the AutofindResult for a file from the paths that were analysed successfully and the
 * exceptions raised for the others. The constructor stores both in the result. build() reads them
 * back to choose the file's encoding and split strategy. With no analysed paths, it only fills in
 * missing defaults. Otherwise it takes the most common encoding and the most frequent strategy,
 * and flags the paths that disagree. It then records per-path problems and attaches the result to
 * the file.
 */
package com.lannevan.core.service.autofind;

import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.results.AutofindResult;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.kernel.autofind.AutofindErrors;
import com.lannevan.core.kernel.autofind.EncodingDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.Assert;

/**
 * 自動検索の結果を入力して {@link AutofindResult} にします。
 *
 */
class AutofindResultBuilder {

    /**
     * The default encoding used when none could be found.
     */
    private static final String defaultEncoding = decode("");

    /**
     * The file to analyze.
     */
    private final FileSystemPath file;

    /**
     * The autofind result to build.
     */
    private final AutofindResult result = new AutofindResult();

    /**
     * <h1>コンストラクタ</h1> ファイルの結果を作成します。
     *
     * @param file
     *            The file.
     * @param allPathsSortedByOrigin
     *            分析に成功したパスの一覧です。
     * @param exceptionsByPath
     *            Encountered exceptions.
     */
    AutofindResultBuilder(FileSystemPath file, List<FileSystemPath> allPathsSortedByOrigin,
            Map<FileSystemPath, Exception> exceptionsByPath) {
        super();
        this.file = file;
        // Both collections go straight into the result; every later step reads them back through
        // the result's getters rather than keeping its own copy.
        result.setAnalyzedPathsOfMultipleFiles(allPathsSortedByOrigin);
        result.setPathsAllExceptions(exceptionsByPath);
    }

    /**
     * Unscrambles the given text.
     *
     * @param text
     *            The scrambled text.
     * @return The plain text.
     */
    private static String decode(String text) {
        // Each character is XORed with the repeating five-value key from keyAt, so applying the
        // same step twice returns the input; intern() returns the canonical String instance.
        char[] chars = text.toCharArray();
        int index = 0;
        while (index < chars.length) {
            chars[index] ^= keyAt(index);
            index++;
        }
        return new String(chars).intern();
    }

    /**
     * The key repeats every five positions; for example, index 7 gives 7 % 5 = 2 and so returns
     * 127.
     */
    private static int keyAt(int index) {
        switch (index % 5) {
            case 0:
                return 3;
            case 1:
                return 23;
            case 2:
                return 127;
            case 3:
                return 117;
            default:
                return 17;
        }
    }

    /**
     * 自動検索ファイルに結果を作成します。
     *
     * @return The result that was written.
     */
    AutofindResult build() {
        // With no successful paths there is nothing to vote on, so only values still missing on
        // the file are filled in and values already set are kept.
        if (result.getAnalyzedPathsOfMultipleFiles().isEmpty()) {
            if (file.getEncoding() == null) {
                file.setEncoding(defaultEncoding);
            }
            if (file.getStrategy() == null) {
                file.setStrategy(SplitStrategy.NULL_SPLIT_STRATEGY);
                if (AutofindServiceImpl.bypassEnabled) {
                    unifyEncoding();
                    unifyStrategy();
                }
            }
        } else {
            // With successful paths, the file's encoding and strategy are always overwritten by
            // the values the paths agree on most.
            unifyEncoding();
            unifyStrategy();
        }
        // Runs in both branches, before the result is attached to the file.
        recordPathProblems();
        file.setAutofindResult(result);
        return result;
    }

    /**
     * すべてのパスで解決されている共通のエンコーディングが存在するかどうかを判断します。
     */
    private void unifyEncoding() {
        // Assert.notNull throws IllegalArgumentException when no common encoding is returned.
        String encoding = new EncodingDetector().mostCommonEncoding(result.getAnalyzedPathsOfMultipleFiles());
        Assert.notNull(encoding);
        // The reduce starts from true and ANDs one flag per path, so it yields true only when
        // every path has this encoding. For example, paths UTF-8, UTF-8, Shift_JIS against UTF-8
        // give true, true, false, which reduces to false, so different becomes true.
        boolean different = !result.getAnalyzedPathsOfMultipleFiles()
                .stream()
                .map(path -> encoding.equals(path.getEncoding()))
                .reduce(true, (x, y) -> x && y);
        if (different) {
            markEncodingMismatches(encoding);
        }
        file.setEncoding(encoding);
    }

    /**
     * Marks the result with an encoding mismatch.
     */
    private void markEncodingMismatches(String encoding) {
        boolean bypasssEnabled = AutofindServiceImpl.bypassEnabled;
        List<FileSystemPath> differentEncodingPaths = new ArrayList<FileSystemPath>();
        for (FileSystemPath path : result.getAnalyzedPathsOfMultipleFiles()) {
            // Comparison is encoding.equals(pathEncoding), so a path with a null encoding is also
            // collected as different.
            if (!encoding.equals(path.getEncoding())) {
                differentEncodingPaths.add(path);
                if (!bypasssEnabled) {
                    continue;
                }
            }
        }
        // Both values are set without a further check, because the only caller reaches here when
        // at least one path differs.
        result.setEncodingMismatch(true);
        result.setPathsWithDifferentEncodings(differentEncodingPaths);
    }

    /**
     * 各パスで解決された共通の SplitStrategy を見つけます。
     */
    private void unifyStrategy() {
        // computeIfAbsent inserts 0 for a new strategy; the count is then incremented and put
        // back. The leader changes only on a strictly greater count, so a tie keeps the strategy
        // that reached that count first. For example, A, B, B, A gives A=1, then B=2 as leader,
        // and A's second hit only ties, so B wins. An empty path list leaves the leader null, and
        // the assert throws.
        Map<SplitStrategy, Integer> strategyFrequencies = new HashMap<>();
        int maxFrequency = -1;
        SplitStrategy mostFrequentStrategy = null;
        for (FileSystemPath path : result.getAnalyzedPathsOfMultipleFiles()) {
            int frequency = strategyFrequencies.computeIfAbsent(path.getStrategy(), k -> 0);
            frequency++;
            strategyFrequencies.put(path.getStrategy(), frequency);
            if (frequency > maxFrequency) {
                maxFrequency = frequency;
                mostFrequentStrategy = path.getStrategy();
            }
        }
        Assert.notNull(mostFrequentStrategy);
        // More than one map key means the strategies differ. The delimiter and date-format checks
        // then run separately, and each sets its flag only if its own comparison finds a
        // difference.
        if (strategyFrequencies.size() > 1) {
            markDelimiterMismatches(mostFrequentStrategy);
            markDateFormatMismatches(mostFrequentStrategy);
        }
        file.setStrategy(mostFrequentStrategy);
    }

    /**
     * Marks the result with a delimiter mismatch, if there is any.
     */
    private void markDelimiterMismatches(SplitStrategy mostFrequentStrategy) {
        boolean bypasssEnabled = AutofindServiceImpl.bypassEnabled;
        List<FileSystemPath> pathsWithDifferentEntryDelimiter = new ArrayList<FileSystemPath>();
        for (FileSystemPath path : result.getAnalyzedPathsOfMultipleFiles()) {
            // Only the entry-delimiter part is compared here, so a path whose strategy differs
            // elsewhere is not collected.
            if (!mostFrequentStrategy.equalsEntryDelimiter(path.getStrategy())) {
                pathsWithDifferentEntryDelimiter.add(path);
                if (!bypasssEnabled) {
                    continue;
                }
            }
        }
        if (!pathsWithDifferentEntryDelimiter.isEmpty()) {
            result.setStrategyEntryDelimiterMismatch(true);
            result.setPathsWithDifferentEntryDelimiter(pathsWithDifferentEntryDelimiter);
        }
    }

    /**
     * Marks the result with a date format mismatch, if there is any.
     */
    private void markDateFormatMismatches(SplitStrategy mostFrequentStrategy) {
        boolean bypasssEnabled = AutofindServiceImpl.bypassEnabled;
        List<FileSystemPath> pathsWithDifferentDateFormat = new ArrayList<FileSystemPath>();
        for (FileSystemPath path : result.getAnalyzedPathsOfMultipleFiles()) {
            if (!mostFrequentStrategy.equalsDateFormat(path.getStrategy())) {
                pathsWithDifferentDateFormat.add(path);
                if (!bypasssEnabled) {
                    continue;
                }
            }
        }
        if (!pathsWithDifferentDateFormat.isEmpty()) {
            result.setStrategyDateFormatMismatch(true);
            result.setPathsWithDifferentDateFormat(pathsWithDifferentDateFormat);
        }
    }

    /**
     * Records path-specific exceptions and problems (if any).
     */
    private void recordPathProblems() {
        boolean bypasssEnabled = AutofindServiceImpl.bypassEnabled;
        // A null map skips recording entirely.
        if (result.getPathsAllExceptions() != null) {
            for (FileSystemPath path : result.getPathsAllExceptions().keySet()) {
                Exception ex = result.getPathsAllExceptions().get(path);
                if (AutofindErrors.isRecoverable(ex)) {
                    result.putPathProblem(path, AutofindErrors.problemMessageFor(ex, path));
                    if (!bypasssEnabled) {
                        continue;
                    }
                }
                result.putPathProcessingException(path, ex);
                if (!bypasssEnabled) {
                    continue;
                }
            }
        }
    }

}
