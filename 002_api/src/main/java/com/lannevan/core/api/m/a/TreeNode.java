/*
 * Tree node that can report its path and produce a deep copy of itself.
 */
package com.lannevan.core.api.m.a;

public interface TreeNode
{
    public String getPath();

    public TreeNode deepCopy();
}
