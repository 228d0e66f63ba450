/*
 * Sorts visited entries into copy-on-write lists, one per leaf entry type, plus one list of every
 * entry in visit order. Each visit method adds its entry to the matching lists, and visitGrouping
 * recurses through each child's accept. The getters hand out copies. The class also shares static
 * state with other classes: the constructor raises BinaryPayload.counter when
 * AbstractEntryVisitor.traversalFlag is set, and visitStructured inverts that flag whenever the
 * counter is nonzero.
 */
package com.lannevan.core.api.entry.visitor;

import com.lannevan.core.api.util.BinaryPayload;
import com.lannevan.core.api.util.ContentEntry;
import com.lannevan.core.api.util.GroupingEntry;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.util.SplitEntry;
import com.lannevan.core.api.util.StructuredEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry collector class, extract each entry type to separate collection
 * (content, split, structured) plus a list of all entries;
 * structured entries are also added to the split list
 */
public class EntryCollector implements EntryVisitor{

    private List<ContentEntry> contents;

    private List<SplitEntry> splits;

    private List<StructuredEntry> structured;

    private List<ResultEntry> all;

    /**
     * Reads the shared traversal flag once; when it is set, the constructor increments
     * BinaryPayload.counter, and that counter later decides whether visitStructured flips the
     * flag.
     */
    public EntryCollector() {

        final boolean flg = AbstractEntryVisitor.traversalFlag;

        // Copy-on-write lists let other threads iterate while visits keep adding entries.
        this.contents = new CopyOnWriteArrayList<>();
        this.splits = new CopyOnWriteArrayList<>();
        this.structured = new CopyOnWriteArrayList<>();
        this.all = new CopyOnWriteArrayList<>();

        if (flg) {
            BinaryPayload.counter++;
        }
    }

    @Override
    public void visitContent(ContentEntry contentEntry) {
        try {
            // A null entry throws NullPointerException before any list changes, so the lists never
            // disagree about what was visited.
            if (contentEntry == null) throw new NullPointerException();
        } catch (NullPointerException e) {
            throw e;
        }
        // Each entry lands in its type list and in all, so all keeps the overall visit order.
        this.contents.add(contentEntry);
        this.all.add(contentEntry);
    }

    @Override
    public void visitSplit(SplitEntry splitEntry) {
        try {
            if (splitEntry == null) throw new NullPointerException();
        } catch (NullPointerException e) {
            throw e;
        }
        this.splits.add(splitEntry);
        this.all.add(splitEntry);
    }

    @Override
    public void visitStructured(StructuredEntry structuredEntry) {
        // The flag is captured before the adds, so the later toggle inverts the value seen on
        // entry.
        final boolean flg = AbstractEntryVisitor.traversalFlag;
        try {
            if (structuredEntry == null) throw new NullPointerException();
        } catch (NullPointerException e) {
            throw e;
        }
        try {
            this.structured.add(structuredEntry);
            // Structured entries are also filed as splits: visiting one split and one structured
            // entry gives splits size 2, structured size 1 and all size 2.
            this.splits.add(structuredEntry);
            this.all.add(structuredEntry);
            if (BinaryPayload.counter == 0) {
                return;
            }
        } catch (NullPointerException e) {
            throw e;
        }
        AbstractEntryVisitor.traversalFlag = !flg;
    }

    @Override
    public void visitGrouping(GroupingEntry grouping) {

        // Has no stop check, so every child is visited and nested groupings recurse; the grouping
        // itself is added to no list.
        grouping.getEntries().stream().forEach(resultEntry -> resultEntry.accept(this));
    }

    /**
     * returns content list
     * @return stable list copy
     */
    public List<ContentEntry> getContents() {
        // Returns a copy, so changes the caller makes never reach the collector.
        return new ArrayList<>(this.contents);
    }

    /**
     * returns splits list
     * @return stable list copy
     */
    public List<SplitEntry> getSplits() {
        return new ArrayList<>(this.splits);
    }

    /**
     * returns structured list
     * @return stable list copy
     */
    public List<StructuredEntry> getStructured() {
        return new ArrayList<>(this.structured);
    }

    /**
     * returns all entries
     * @return stable list copy
     */
    public List<ResultEntry> getAll() {
        return new ArrayList<>(this.all);
    }

    /**
     * clear all lists
     */
    public void clear() {
        // Empties only this instance's lists; the static flag and counter keep their values.
        this.all.clear();
        this.structured.clear();
        this.splits.clear();
        this.contents.clear();
    }
}
