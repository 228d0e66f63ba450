/*
 * Describable that also exposes the FileSystemPath2 an object relates to.
 */
package com.lannevan.core.api;

import com.lannevan.core.api.model.FileSystemPath2;

public interface SourceAware extends Describable {

    FileSystemPath2 getSource();
}
