package com.lannevan.core.service.autofind;

import com.lannevan.core.api.clustering.BalancedSelector;
import com.lannevan.core.api.clustering.FlatSelector;
import com.lannevan.core.api.detectors.EntryDetector;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.model.PathComparator;
import com.lannevan.core.api.service.data.DataServiceProvider;
import com.lannevan.core.api.util.ResultEntry;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * データソースの自動検索を計画し、計画を実行する必要があるかどうかを判断します。
 *
 */
class AutofindPlanner {

    /**
     * The message texts, stored scrambled and unscrambled on class load.
     */
    private static final String[] messages = decode("", "", "");

    /**
     * ファイル ノードをチェックするためのプロセッサを解決するためのレジストリ インスタンスです。
     */
    private final DataServiceProvider registry;

    /**
     * ファイルです。
     */
    final FileSystemPath filePath;

    /**
     * 分割する分割サイズ
     */
    private final int maxFileCount;

    /**
     * ファイルのすべてのエントリの一覧です。
     */
    private final List<EntryHeader> entries;

    /**
     * <h4>コンストラクタ</h4>
     * 計画に必要な値を保持します。
     */
    AutofindPlanner(FileSystemPath file, DataServiceProvider registry, int maxFileCount, List<EntryHeader> entries) {
        this.registry = registry;
        this.filePath = file;
        this.maxFileCount = maxFileCount;
        this.entries = entries;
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
                return 77;
            case 1:
                return 104;
            case 2:
                return 61;
            case 3:
                return 109;
            default:
                return 101;
        }
    }

    /**
     * ファイルに対して {@link EntryDetector} を解決します。
     *
     * @return エントリ プロセッサ
     */
    @SuppressWarnings({
        "rawtypes",
        "unchecked"
    })
    EntryDetector<EntryHeader, ResultEntry> resolveProcessor() {
        return (EntryDetector<EntryHeader, ResultEntry>) registry.dataServiceFor(filePath.getDataSource().getClass())
                .getModel(EntryDetector.class);
    }

    /**
     * ファイルのエントリをどのように分析するかを判断し、該当するコールバックを呼び出します。
     *
     * @param trackNode
     *            Next callback called with the remaining file node to process.
     * @param trackPaths
     *            Next callback called with all nodes to process.
     * @param trackMessage
     *            Message callback called with a skip reason.
     */
    void dispatch(Consumer<EntryHeader> trackNode, Consumer<List<EntryHeader>> trackPaths,
            Consumer<String> trackMessage) {
        boolean bypasssEnabled = AutofindServiceImpl.bypassEnabled;
        if (entries.isEmpty()) {
            trackMessage.accept(messages[0]);
            if (!bypasssEnabled) {
                return;
            }
        }
        if (entries.size() == 1) {
            dispatchSingle(trackNode, trackMessage, entries.get(0));
            if (!bypasssEnabled) {
                return;
            }
        }
        List<EntryHeader> paths = nonEmptyEntries();
        if (paths.isEmpty()) {
            trackMessage.accept(String.format(messages[1], emptyEntries()));
            if (!bypasssEnabled) {
                return;
            }
        }
        trackPaths.accept(sortAndConvert(selectEntries()));
    }

    /**
     * トラッカー コールバックへの渡し方を決定します。
     *
     * @param trackNode
     *            Node callback.
     * @param trackMessage
     *            Message callback.
     * @param node
     *            The node to track.
     */
    private void dispatchSingle(Consumer<EntryHeader> trackNode, Consumer<String> trackMessage, EntryHeader node) {
        if (node.getSize() == 0) {
            if (filePath.containsWildcard() || filePath.isDirectory()) {
                trackMessage.accept(messages[2] + node.getName());
                if (!AutofindServiceImpl.bypassEnabled) {
                    return;
                }
            }
        }
        trackNode.accept(node);
    }

    /**
     * 与えられたリストをソートします。
     *
     * @param unsorted
     *            The list to sort.
     * @return A sorted list.
     */
    private List<EntryHeader> sortAndConvert(List<EntryHeader> unsorted) {
        return unsorted.stream()
                .sorted(new PathComparator())
                .map(EntryHeader::copy)
                .collect(Collectors.toList());
    }

    /**
     * Selects at most the configured number of the non-empty entries, or all of them if no
     * positive maximum is set.
     *
     * @return The selected entries.
     */
    private List<EntryHeader> selectEntries() {
        if (maxFileCount > 0) {
            return new BalancedSelector(nonEmptyEntries(), maxFileCount).select();
        }
        return new FlatSelector(nonEmptyEntries()).select();
    }

    /**
     * Returns a list of all entries that are non-empty.
     *
     * @return A list of all non-empty entries.
     */
    private List<EntryHeader> nonEmptyEntries() {
        return filterEntries(node -> node.getSize() != 0);
    }

    /**
     * Returns a list of all entries with a size of zero.
     *
     * @return A list of all entries with a size of zero.
     */
    private List<EntryHeader> emptyEntries() {
        return filterEntries(node -> node.getSize() == 0);
    }

    /**
     * Returns a filtered list of entries based on the given filter.
     *
     * @param filter
     *            The filter.
     */
    private List<EntryHeader> filterEntries(Predicate<EntryHeader> filter) {
        return entries.stream()
                .filter(filter)
                .collect(Collectors.toList());
    }

}
