/*
 * Inspects and rewrites compound Filter trees: it tests whether a grouping filter can be
 * simplified, reduces it, checks nesting rules and splits it into TextFilter and non-text parts.
 * Simplification runs three passes in a fixed order: unwrap a lone child, pick out a child that
 * decides the whole group, then drop children that do not affect the group. Each pass runs only
 * while the current result is still a grouping filter. New groups are built through
 * GroupingFilter.initialize followed by add. When a group has no children, an EmptyFilter is
 * built; when it has one, that child is returned.
 */
package com.lannevan.core.api.support;

import com.lannevan.core.api.h.EmptyFilter;
import com.lannevan.core.api.h.Filter;
import com.lannevan.core.api.h.GroupingFilter;
import com.lannevan.core.api.h.Operation;
import com.lannevan.core.api.h.b.HasAbsoluteFilter;
import com.lannevan.core.api.filter.text.TextFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** Filter related utility methods.
 *
 */
public class FilterUtils
{
    /**
     * Two messages used by validate: index 0 for a nested group and index 1 for an AND group with
     * several HasAbsoluteFilters.
     */
    private static final String[] errorMessages;

    static
    {
        errorMessages = new String[] { decode( "" ), decode( "" ) };
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decode
    (
        final String anEncoded
    )
    {
        final char[] chars = anEncoded.toCharArray();
        for ( int i = 0; i < chars.length; i++ )
        {
            final int key;
            // Each character is XORed with one of five keys, chosen by its position modulo 5, and
            // the result is interned.
            switch( i % 5 )
            {
                case 0: key = 89;break;
                case 1: key = 25;break;
                case 2: key = 73;break;
                case 3: key = 49;break;
                default: key = 39;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }

    private FilterUtils()
    {
    }

    /** Checks whether a Filter can be simplified or not.
     * @param aFilter filter
     * @return simplifiable
     */
    public static boolean isSimplifiable
    (
        final Filter aFilter
    )
    {
                // The HasAbsoluteFilter children are computed once and shared by both checks
                // below.
                final List<HasAbsoluteFilter> children = aFilter.ofType( HasAbsoluteFilter.class );

        return isAndOfFilters( aFilter, children ) || isOrOfFilters( aFilter, children );
    }

    private static boolean isAndOfFilters
    (
        final Filter aFilter
    ,   final List<HasAbsoluteFilter> aChildren
    )
    {
        return ! aChildren.isEmpty() && aFilter.getGroupingOperation() == Operation.AND;
    }

    private static boolean isOrOfFilters
    (
        final Filter aFilter
    ,   final List<HasAbsoluteFilter> aChildren
    )
    {
        // An OR group counts only when every grouped filter is a HasAbsoluteFilter; for example, 3
        // grouped filters with 2 such children give false, while an AND group needs just one.
        return ! aChildren.isEmpty() && aFilter.getGroupingOperation() == Operation.OR
            && aFilter.getGroupedFilters().size() == aChildren.size();
    }

    /** Simplifies a Filter. The compound-Filter is returned, if no simplification happens.
     * @param aFilter filter
     * @return the simplified Filter
     */
    public static Filter simplify
    (
        final Filter aFilter
    )
    {
                // The original filter is returned unchanged when it is not a grouping filter.
                Filter adoptedFilter = aFilter;
        if ( adoptedFilter.isGroupingFilter())
        {
            adoptedFilter = unwrapSingle( aFilter);
        }
        // A step may already have returned a plain child, so each later step first checks that it
        // still has a group.
        if (adoptedFilter.isGroupingFilter()) { adoptedFilter = findSubsumedChild( adoptedFilter); }
        if (adoptedFilter.isGroupingFilter()) { adoptedFilter = collectRedundantChildren( adoptedFilter); }
        return adoptedFilter;
    }

    private static Filter findSubsumedChild
    (
        final Filter aFilter
    )
    {
            // Picks the first child that settles the whole group, as isImpliedBy decides, and
            // returns it in place of the group.
            final Optional<Filter> optionalBroadFilter =aFilter.getGroupedFilters().stream().
                filter( adoptedFilter -> isImpliedBy( adoptedFilter, aFilter)).findFirst();

            if (optionalBroadFilter.isPresent())
            {
                return optionalBroadFilter.get();
            }

        return aFilter;
    }

    private static Filter collectRedundantChildren
    (
        final Filter aFilter
    )
    {
                // Keeps only the children for which isExcludedBy is true; for an OR group this
                // drops children that are empty and negating.
                final List<Filter> result=new ArrayList<>();
                        for(Filter filter:aFilter.getGroupedFilters())
                        if(isExcludedBy( filter, aFilter))
                            result.add(filter);
        // A rebuilt group that keeps one child collapses to that child; a group with zero children
        // is still returned as a group.
        return unwrapSingle( createGroup( aFilter.getGroupingOperation(), result));
    }

    private static Filter unwrapSingle
    (
        final Filter aFilter
    )
    {
        final Filter answer;

        // Only exactly one child unwraps; zero or several children leave the filter unchanged.
        if ( aFilter.getGroupedFilters().size() == 1 )
        {
            answer = aFilter.getGroupedFilters().get( 0 );
        }
        else
        {
            answer=aFilter;
        }

        return answer;
    }

    private static boolean isImpliedBy
    (
        final Filter aFilter
    ,   final Filter aEnclosingFilter
    )
    {
                final boolean answer;
        // In an OR group an empty non-negating child decides the result; in any other group an
        // empty negating child does.
        if (aEnclosingFilter.getGroupingOperation()==Operation.OR)
        {
            answer = isEmptyNonNegating( aFilter);
        }
        else
        {
            answer = isEmptyNegating( aFilter);
        }

        return answer;
    }

    private static boolean isExcludedBy
    (
        final Filter aFilter
    ,   final Filter aEnclosingFilter
    )
    {
                final boolean answer;
        // This is the inverse of isImpliedBy's test for the opposite operation: OR keeps children
        // that are not empty-negating, and other operations keep those that are not
        // empty-non-negating.
        if (aEnclosingFilter.getGroupingOperation()==Operation.OR)
        {
            answer=!isEmptyNegating( aFilter);
        }
        else
        {
            answer=!isEmptyNonNegating( aFilter);
        }

        return answer;
    }

    public static boolean isEmptyNonNegating
    (
        final Filter aFilter
    )
    {
        // isNegating is checked only for empty filters, so a non-empty filter always gives false.
        boolean answer=aFilter.isEmpty();
        if ( answer )
        {
            answer = ! aFilter.isNegating();
        }
        return answer;
    }

    public static boolean isEmptyNegating
    (
        final Filter aFilter
    )
    {
        boolean answer = aFilter.isEmpty();
        if ( answer )
        {
            answer = aFilter.isNegating();
        }
        return answer;
    }

    private static GroupingFilter createGroup
    (
        final Operation anOperation
    ,   final List<Filter> aFilters
    )
    {
                // initialize must run before add, as in buildGroup.
                final GroupingFilter answer = new GroupingFilter();
        answer.initialize();
        answer.add( anOperation, aFilters);

        return answer;
    }

    /** Validates the set of nested Filters. Nested grouping Filters and multiple
     * AND-connected HasAbsoluteFilters are rejected.
     *
     * @param aFilter filter
     * @return valid filter
     * @throws IllegalArgumentException if the filter is not valid
     */
    public static Filter validate
    (
        final Filter aFilter
    )
    {
                Filter validFilter = aFilter;
        // Only direct children are checked, so one grouping child is enough to reject the filter.
        if ( hasNestedGroup( aFilter))
        {
            throw new IllegalArgumentException( errorMessages[ 0 ] );
        }
        // An OR group may hold several HasAbsoluteFilters; only AND with more than one is
        // rejected.
        if (isMultiAndGroup( aFilter))
        {
            throw new IllegalArgumentException( errorMessages[ 1 ] );
        }
        return validFilter;
    }

    private static boolean hasNestedGroup
    (
        final Filter aFilter
    )
    {
        // Any direct child that is itself a grouping filter counts as nesting.
        return aFilter.getGroupedFilters().stream().filter( Filter::isGroupingFilter).findAny().isPresent();
    }

    private static boolean isMultiAndGroup
    (
        final Filter aFilter
    )
    {
                final List<HasAbsoluteFilter> children = aFilter.ofType( HasAbsoluteFilter.class );

                // OR and other operations are never rejected here, whatever the child count.
                final boolean groupingDetected = aFilter.getGroupingOperation() == Operation.AND;

        return groupingDetected && children.size() > 1;
    }

    /** Determines if the filter contains a HasAbsoluteFilter.
     * @param aFilter filter
     * @return has text filter
     */
    public static boolean hasTextFilter
    (
        final Filter aFilter
    )
    {
        return ! aFilter.ofType( HasAbsoluteFilter.class ).isEmpty();
    }

    /** Determines if the filter is an AND grouping Filter with a TextFilter.
     * @param aFilter root filter
     * @return filter is AND-grouped text filter
     */
    public static boolean isAndWithText
    (
        final Filter aFilter
    )
    {
        final boolean answer;
                final Operation groupingOperation = aFilter.getGroupingOperation();

        // Non-AND groups return false even when they contain TextFilters.
        if ( groupingOperation == Operation.AND )
        {
            answer = ! aFilter.ofType( TextFilter.class ).isEmpty();
        }
        else
        {
            answer = false;
        }

        return answer;
    }

    /** Keeps all relevant (and or) text filters and returns a compound filter.
     * @param aFilter filter
     * @return only text
     */
    public static Filter keepTextFilters
    (
        final Filter aFilter
    )
    {
        // The operation of the source filter is reused, so an OR of text filters stays OR unless
        // buildGroup collapses it.
        return buildGroup( aFilter.getGroupingOperation(), aFilter.ofType( TextFilter.class ) );
    }

    /** Removes all relevant (and or) text filters and returns a compound filter.
     * @param aFilter filter
     * @return without text
     */
    public static Filter removeTextFilters
    (
        final Filter aFilter
    )
    {
                final List<Filter> clipped = aFilter.getGroupedFilters();
        // Removes the TextFilter entries from the list returned by getGroupedFilters before the
        // rest are regrouped.
        clipped.removeAll( aFilter.ofType( TextFilter.class ) );

        return buildGroup( aFilter.getGroupingOperation(), clipped);
    }

    private static Filter buildGroup
    (
        final Operation aGroupingOperation
    ,   final List<? extends Filter> aRawFilters
    )
    {
                final Filter answer;

        // Zero filters give an initialized EmptyFilter rather than an empty group.
        if ( aRawFilters.isEmpty() )
        {
            answer = new EmptyFilter().initialize();
        }
        else
        {
            // A single filter is returned as it is; for example, one TextFilter in an AND group
            // comes back without a wrapper, and two or more get a new GroupingFilter.
            if ( aRawFilters.size() == 1 )
            {
                answer = aRawFilters.get( 0 );
            }
            else
            {
                final GroupingFilter groupingFilter = new GroupingFilter();
                groupingFilter.initialize();
                groupingFilter.add( aGroupingOperation, aRawFilters);
                answer = groupingFilter;
            }
        }

        return answer;
    }
}
