package com.lannevan.core.local.fileops.factory;

import com.lannevan.core.local.file2.ShortcutResolver;

import java.nio.file.Path;

/**
 * Builds LocalLsPath's on windows: windows shortcuts are marked as links (share flag)
 */

class WindowsLsPathFactory extends DefaultLsPathFactory {

    @Override
    protected boolean isShare(Path path) {
        return ShortcutResolver.isShortcut(path.toFile());
    }
}
