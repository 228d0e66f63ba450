/*
 * Combines a list of operand filters under one logical Operation. Operands and the operation are
 * set through add; initialize then marks this group and initializes each operand in list order,
 * and matches folds the operand results with AND or OR. Operands are marshalled inside an operands
 * wrapper as one of the listed element types, and clone copies each operand through its own clone.
 */
package com.lannevan.core.api.h;

import com.lannevan.core.api.filter.text.regex.MatchesFilter;
import com.lannevan.core.api.filter.text.regex.NotMatchesFilter;
import com.lannevan.core.api.h.a.b.BeginsWithFilter;
import com.lannevan.core.api.h.a.b.ContainsFilter;
import com.lannevan.core.api.h.a.b.EndsWithFilter;
import com.lannevan.core.api.h.a.b.NotContainsFilter;
import com.lannevan.core.api.h.b.CurrentTimeUnitFilter;
import com.lannevan.core.api.h.b.TimeFrameFilter;
import com.lannevan.core.api.h.b.TimeOffsetFilter;
import com.lannevan.core.api.util.ResultEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Filter that filters {@link ResultEntry results} according to two or more filters
 */
@XmlRootElement(name = "groupingFilter")
@XmlAccessorType(XmlAccessType.NONE)
public class GroupingFilter extends AbstractFilter {

    /**
     * Overwritten by every add call, so the last operation given applies to all operands,
     * including ones added earlier; null until add runs.
     */
    @XmlAttribute
    private Operation operation;

    /**
     * Lists the concrete element types that may appear inside the operands wrapper when reading or
     * writing XML.
     */
    @XmlElementRefs({
            @XmlElementRef(type = EmptyFilter.class),
            @XmlElementRef(type = GroupingFilter.class),
            @XmlElementRef(type = ContainsFilter.class),
            @XmlElementRef(type = BeginsWithFilter.class),
            @XmlElementRef(type = EndsWithFilter.class),
            @XmlElementRef(type = NotContainsFilter.class),
            @XmlElementRef(type = MatchesFilter.class),
            @XmlElementRef(type = NotMatchesFilter.class),
            @XmlElementRef(type = TimeFrameFilter.class),
            @XmlElementRef(type = TimeOffsetFilter.class),
            @XmlElementRef(type = CurrentTimeUnitFilter.class)
    })
    @XmlElementWrapper(name="operands")
    private List<Filter> operands = new ArrayList<>();

    //===================================================================================================================

    /***********************************************************
     *                    Initialization/Setup
     ***********************************************************/

    /**
     * {@inheritDoc}
     */
    @Override
    public Filter initialize() {
        // This group is marked first, so a repeat call throws before touching operands; an operand
        // built on AbstractFilter that is already initialized throws in the next line, leaving
        // this group marked initialized.
        ensureIsNotInitializedAndMarkAsInitialized();
        operands.forEach(Filter::initialize);
        return this;
    }

    /**
     * Set up this filter using two operands and an operation
     * @param operation logical operation used to filter results
     * @param leftOperand left operand
     * @param rightOperand right operand
     */
    public void add(Operation operation, Filter leftOperand, Filter rightOperand){
        this.operation = operation;
        // Operands are appended, not replaced: calling add twice gives four operands under the
        // second operation.
        operands.add(leftOperand);
        operands.add(rightOperand);
    }

    /**
     * Set up a list of filters using an operation
     * @param operation logical operation used to filter results
     * @param filters filters that will be applied during the filtering process
     */
    public void add(Operation operation, List<? extends Filter> filters){
        this.operation = operation;
        // Only the references are copied into the operand list, so later changes to the passed
        // list do not affect this group.
        operands.addAll(filters);
    }

    //===================================================================================================================

    /***********************************************************
     *                   Filtering & Matching
     ***********************************************************/

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean matches(ResultEntry resultEntry) {
        ensureIsInitialized();
        // An empty group matches everything, whatever the operation.
        if (operands.isEmpty())
            return true;

        // The start value is the neutral element: true for AND, false for OR. Example with OR and
        // operands returning false, true: false|false gives false, then false|true gives true. For
        // any other operation neither branch runs and the result stays false.
        boolean filterResult = operation.equals(Operation.AND);
        // Every operand is evaluated with no early exit once the result is decided, so each
        // operand must already be initialized.
        for (Filter operand : operands){
            if (operation.equals(Operation.AND))
                filterResult &= operand.matches(resultEntry);
            if (operation.equals(Operation.OR))
                filterResult |= operand.matches(resultEntry);
        }
        return filterResult;
    }

    //===================================================================================================================

    /***********************************************************
     *                         Inspection
     ***********************************************************/

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        ensureIsInitialized();
        // Empty means no operands; a group whose operands are all empty filters still reports
        // false.
        return operands.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isNegating() {
        return false;
    }

    @Override
    public boolean isGroupingFilter() {
        return true;
    }

    @Override
    public List<Filter> getGroupedFilters() {
        // Returns a copy so callers cannot add or remove operands, though the filter objects
        // themselves are shared.
        return new ArrayList<>(operands);
    }

    @Override
    public Operation getGroupingOperation() {
        // Null if add was never called.
        return operation;
    }

    //===================================================================================================================

    /***********************************************************
     *                         Override Object
     ***********************************************************/

    /**
     * {@inheritDoc}
     */
    @Override
    public GroupingFilter clone() {
        GroupingFilter clone = (GroupingFilter) super.clone();
        // Replaces the list shared by the shallow copy with clones of each operand; without this,
        // clone and original would share one list. Operands based on AbstractFilter keep their
        // ids, so the copy's operands equal the originals.
        clone.operands = operands.stream().map(Filter::clone).collect(Collectors.toList());
        return clone;
    }

    @Override
    public String toString() {
        // Example: operands A and B with an operation printing as OR give "[A] OR [B]"; one
        // operand gives "[A]" and no operands give an empty string.
        return operands.stream().map(op -> ("[" + op + "]"))
                .collect(Collectors.joining(" " + operation + " "));
    }

    //===================================================================================================================

    /***********************************************************
     *                         Visitors
     ***********************************************************/

    @Override
    public void accept(FilterVisitor filterVisitor) {
        filterVisitor.visitGrouping(this);
    }
}
