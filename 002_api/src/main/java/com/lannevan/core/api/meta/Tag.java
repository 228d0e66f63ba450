/*
 * Empty marker interface, extended by SourceTag and by TargetTag.
 */
package com.lannevan.core.api.meta;

public interface Tag
{
}
