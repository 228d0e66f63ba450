/*
 * Tree node that owns a named, ordered list of children and can add, remove, look up and reorder
 * them.
 */
package com.lannevan.core.api.m.a;

import java.util.List;

public interface ParentNode<C extends TreeNode> extends TreeNode
{
    public String getName();

    public void setName(String name);

    public int getChildCount();

    public C getChildAt(int index);

    public int indexOf(C child);

    public void add(C child);

    public void remove(C child);

    public void moveBy(C child, int delta);

    /**
     * Example: for [a,b,c], moving a by 1 removes it, then inserts it at index 1, giving [b,a,c];
     * a child not in the list is ignored.
     */
    default void moveChild(final List<C> children, final C child, final int delta)
    {
        final int index = children.indexOf(child);
        if (index != -1)
        {
            children.remove(child);
            children.add(index + delta, child);
        }
    }
}
