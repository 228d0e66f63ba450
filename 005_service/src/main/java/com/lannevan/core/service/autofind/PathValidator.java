package com.lannevan.core.service.autofind;

import com.lannevan.core.api.ResourceNotFoundException;
import com.lannevan.core.api.model.FileSystemPath2;

import java.util.List;

/**
 * Checks that the listing of a requested (non-wildcard) path contains that path.
 */
class PathValidator {

    private List<? extends FileSystemPath2> entries;
    private FileSystemPath2 path;

    PathValidator entries(List<? extends FileSystemPath2> entries) {
        this.entries = entries;
        return this;
    }

    PathValidator path(FileSystemPath2 path) {
        this.path = path;
        return this;
    }

    void validate() {
        if (entries.isEmpty()) { // a single file's listing holds only its root, no entries
            return;
        }
        for (FileSystemPath2 entry : entries) {
            if (entry.getPath().equals(path.getPath())) {
                return;
            }
        }
        throw new ResourceNotFoundException(path);
    }
}
