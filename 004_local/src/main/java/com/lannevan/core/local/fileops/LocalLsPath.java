/*
 * A LocalPath that also keeps the File it was read from and whether it existed. LocalLsPathFactory
 * creates one LocalLsPath and hands it to the LocalPathFactory base, so the base setters and
 * exists both write into it. shallowClone rebuilds a copy attribute by attribute through a fresh
 * factory.
 */
package com.lannevan.core.local.fileops;

import com.lannevan.core.local.file.LocalPath;

import java.io.File;
import java.nio.file.Path;

/**
 * One file system entry listed by the local ls: a snapshot of the attributes of the file
 * (file or directory, size, modification time, link target, windows share/shortcut flag)
 * together with the {@link File} it was read from.
 */
public class LocalLsPath extends LocalPath {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is null after deserialization, and toPath then falls back to the path
     * string.
     */
    private transient File file;

    /**
     * Set only through the factory; it records what was found when the path was built.
     */
    private boolean exists;

    protected LocalLsPath() {
    }

    public static LocalLsPathFactory factory(File file) {
        return new LocalLsPathFactory(file);
    }

    public File getFile() {
        return file;
    }

    public Path toPath() {
        return file != null ? file.toPath() : new File(getPath()).toPath();
    }

    public boolean exists() {
        return exists;
    }

    @Override
    public LocalPath shallowClone() {
        // The copy shares the File reference. The strategy is set after build because the factory
        // has no step for it.
        LocalLsPath clone = (LocalLsPath) factory(file)
                .file(isFile())
                .path(getPathLastLinkUnresolved())
                .linkPath(getPathLinksResolved())
                .lastModified(getMtime())
                .share(isWindowsLink())
                .size(getSize())
                .exists(exists)
                .link(isSymlink())
                .build();
        clone.setStrategy(getStrategy());
        return clone;
    }

    public static class LocalLsPathFactory extends LocalPathFactory {

        private final LocalLsPath lsPath;

        LocalLsPathFactory(File file) {
            this(new LocalLsPath(), file);
        }

        private LocalLsPathFactory(LocalLsPath lsPath, File file) {
            super(lsPath);
            this.lsPath = lsPath;
            // The File is written straight onto the instance. A non-null File also seeds the path,
            // which a later path call replaces.
            this.lsPath.file = file;
            if (file != null) {
                setPath(file.getPath());
            }
        }

        public LocalLsPathFactory file(boolean file) {
            setFile(file);
            return this;
        }

        public LocalLsPathFactory path(String path) {
            setPath(path);
            return this;
        }

        public LocalLsPathFactory linkPath(String linkPath) {
            // A null link path leaves the resolved path as the base set it.
            if (linkPath != null) {
                setPathLinksResolved(linkPath);
            }
            return this;
        }

        public LocalLsPathFactory lastModified(long lastModified) {
            setMtime(lastModified);
            return this;
        }

        public LocalLsPathFactory share(boolean share) {
            setWindowsLink(share);
            return this;
        }

        public LocalLsPathFactory size(long size) {
            setSize(size);
            return this;
        }

        public LocalLsPathFactory exists(boolean exists) {
            lsPath.exists = exists;
            return this;
        }

        public LocalLsPathFactory link(boolean link) {
            setSymlink(link);
            return this;
        }
    }
}
