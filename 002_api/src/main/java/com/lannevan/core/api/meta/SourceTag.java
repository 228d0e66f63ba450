/*
 * Marker subtype of Tag with no members; its type alone distinguishes it.
 */
package com.lannevan.core.api.meta;

public interface SourceTag extends Tag
{
}
