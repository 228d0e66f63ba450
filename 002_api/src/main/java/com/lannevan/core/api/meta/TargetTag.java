/*
 * Marker subtype of Tag with no members, parallel to SourceTag.
 */
package com.lannevan.core.api.meta;

public interface TargetTag extends Tag
{
}
