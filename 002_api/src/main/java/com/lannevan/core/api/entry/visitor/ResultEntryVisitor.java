/*
 * Funnels content, split and structured visits into the single visitEntry method, so a subclass
 * handles every leaf entry the same way. Grouping traversal, including the stop check, comes from
 * AbstractEntryVisitor, whose loop calls accept on each child and so lands in these methods.
 */
package com.lannevan.core.api.entry.visitor;

import com.lannevan.core.api.util.ContentEntry;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.util.SplitEntry;
import com.lannevan.core.api.util.StructuredEntry;

/**
 *  If you are interested only in ResultEntry visits implement this visitor
 */
public abstract class ResultEntryVisitor extends AbstractEntryVisitor{

    /**
     * visit entry
     * @param entry
     */
    public abstract void visitEntry(ResultEntry entry);

    @Override
    public void visitContent(ContentEntry contentEntry) {
        this.visitEntry(contentEntry);
    }

    @Override
    public void visitSplit(SplitEntry splitEntry) {
        this.visitEntry(splitEntry);
    }

    /**
     * A structured entry reaches visitEntry once, not also as a split.
     */
    @Override
    public void visitStructured(StructuredEntry structuredEntry) {
        this.visitEntry(structuredEntry);
    }
}
