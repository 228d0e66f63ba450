package com.lannevan.core.api.h;

import com.lannevan.core.api.util.ResultEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter that matches {@link ResultEntry results} according to certain criteria
 */
public interface Filter extends Cloneable {

    /**
     * Get the unique id of this filter
     * @return unique id of this filter
     */
    String getId();

    /**
     * Set the unique id of this filter
     *
     * @param id id to set
     */
    void setId(String id);

    /**
     * This needs to be called (exactly once) before filtering can happen.
     * An implementation might choose to precompile a regular expression during initialization.
     * Afterwards, filtering should be a lot more efficient.
     * @return this filter
     */
    Filter initialize();

    /**
     * Determine if the given {@link ResultEntry result} matches this filter.
     *
     * @param resultEntry the result that should be checked
     * @return true if the result matches this filter, false otherwise
     */
    boolean matches(ResultEntry resultEntry);

    /**
     * If this method returns true, the validity of this filter depends on the
     * matching algorithm. (e.g. TextFilter with an empty string pattern)
     * @return true if this filter matches all results
     */
    boolean isEmpty();

    /**
     * Returns true if this filter inverts the matches() outcome.
     * (e.g. NotMatchesFilter["lala"] will return false for "lala")
     * @return true if this filter logically negates the matches() outcome.
     */
    boolean isNegating();

    /**
     * Determine if this filter contains nested filters
     * @return true if this filter contains nested filters
     */
    default boolean isGroupingFilter(){
        return false;
    }

    /**
     * Get a collection of nested filters
     * @return collection of nested filter
     */
    default List<Filter> getGroupedFilters(){
        return new ArrayList<>();
    }

    /**
     * Get the logical operation used when grouping Filters
     * @return logical operation used when grouping
     */
    default Operation getGroupingOperation(){
        return Operation.AND;
    }

    /**
     * Get nested filters according to the given type
     * @param filterClass filter type that is used when filtering
     * @param <F> filter type that is used when filtering
     * @return collection of filters
     */
    default <F extends Filter> List<F> ofType(Class<F> filterClass) {
        List<F> filters = new ArrayList<>();
        if (filterClass.isInstance(this))
            filters.add((F) this);

        for (Filter filter : getGroupedFilters()) {
            if (filterClass.isInstance(filter))
                filters.add((F) filter);
        }
        return filters;
    }

    /**
     * Create a copy of this object.
     * Quick automatic clone() overriding can be achieved by just
     * calling super.clone() in the implementing class.
     * @return copy of this object
     */
    Filter clone();

    /**
     * Accept a visitor calling the method declared for this type
     * @param filterVisitor visitor that visits the correct visit method
     */
    void accept(FilterVisitor filterVisitor);
}
