package com.lannevan.core.kernel.data;

import com.lannevan.core.api.model.AbstractDataPath;

/**
 * This path denotes a virtual path with database specifics.
 * 
 * 
 */
public abstract class DBPath extends AbstractDataPath {
    private static final long serialVersionUID = 3547941734967041389L;

    DBPath() {}

    @Override
    public DBPath clone() {
        return (DBPath) super.clone();
    }
}
