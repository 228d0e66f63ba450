/*
 * Tree node that can read and replace its parent, typed by P.
 */
package com.lannevan.core.api.m.a;

public interface ChildNode<P extends ParentNode<?>> extends TreeNode
{
    public P getParent();

    public void setParent(P parent);
}
