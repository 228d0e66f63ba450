/*
 * Describes one file or directory on the local machine and is built through LocalPathFactory,
 * whose setters fill fields of a single LocalPath instance before build hands that instance out. A
 * path can carry up to three spellings: the stored path, a form with links left unresolved and a
 * form with links resolved. The getters fall back to the stored path when either of the other two
 * is unset, and the link checks compare these forms. Every instance reports the shared
 * LocalDataSource as its source, and the two clone methods either copy fields directly or replay
 * them through a new factory.
 */
package com.lannevan.core.local.file;

import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.model.PathView;
import com.lannevan.core.api.model.FileSystemPathVisitor;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.support.CoreUtils;
import com.lannevan.core.local.file2.PathUtils;
import com.lannevan.core.local.fileops.PathNormalizer;
import com.lannevan.core.local.fileops.visit.impl.WindowsNetworkShareIdentifier;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.StringUtils;

/**
 * Local path on windows or posix systems.
 *
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class LocalPath extends FileSystemPath {

    private static final long serialVersionUID = 3692661526307648888L;

    private boolean windowsLink = false;

    /**
     * When set, this is what getPath returns in place of path.
     */
    private String pathLinksUnresolved;

    /**
     * When set, containsLink compares it against getPath; otherwise the stored path is used.
     */
    private String pathLinksResolved;

    /**
     * Each instance owns a LocalRootPath bound to itself; it is not written to XML.
     */
    @XmlTransient
    private LocalRootPath extension = new LocalRootPath(this);

    protected LocalPath() {
    }

    public static LocalPathFactory factory() {
        return new LocalPathFactory();
    }

    public static LocalPathFactory factory(LocalPath pathToClone) {
        // Fields are replayed through the setters, so the paths are normalized again. Because
        // setPath runs after setFile, a wildcard path in the source clears the file and directory
        // flags in the copy. Fields with no setter call here, such as encoding and readability,
        // keep their defaults.
        LocalPathFactory localPathFactory =
                LocalPath.factory()
                         .setFile(pathToClone.isFile)
                         .setSize(pathToClone.getSize())
                         .setMtime(pathToClone.getMtime())
                         .setSymlink(pathToClone.isSymlink())
                         .setPath(pathToClone.path)
                         .setPathLinksUnresolved(pathToClone.pathLinksUnresolved)
                         .setPathLinksResolved(pathToClone.pathLinksResolved)
                         .setUuid(pathToClone.getUuid())
                         .setStrategy(pathToClone.getStrategy())
                         .setWindowsLink(pathToClone.windowsLink);
        if(LocalDataSource.countingEnabled) {
            LocalPath.pathCounter++;
        }
        return localPathFactory;
    }

    static LocalPathFactory factory(LocalFilePath localFilePath) {
        // Only size, mtime and path come from the file path, and a fresh random UUID is assigned.
        // The file and directory flags are not set here.
        return LocalPath.factory()
                        .setSize(localFilePath.getSize())
                        .setMtime(localFilePath.getTimestamp())
                        .setPath(localFilePath.getPath())
                        .setUuid(UUID.randomUUID().toString());
    }

    public boolean containsLink() {
        String path = getPath();
        String pathLinksResolved = getPathLinksResolved();
        // With path /a/b and pathLinksResolved /real/b, getPath returns /a/b and the result is
        // true. With pathLinksResolved unset, both sides fall back to /a/b and the result is
        // false.
        if (pathLinksResolved.equals(path)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * is it a UNIX-domain socket?
     *
     * @return always false
     */
    public boolean isSocket() {
        return false;
    }

    public boolean isDevice() {
        return false;
    }

    public boolean containsLinkInParent() {
        String path = getPath();
        String pathLastLinkUnresolved = getPathLastLinkUnresolved();
        // True only when pathLinksUnresolved is set and differs from the stored path, because
        // otherwise getPath returns the stored path itself.
        if (pathLastLinkUnresolved.equals(path)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String getPath() {
        if (pathLinksUnresolved != null) {
            return pathLinksUnresolved;
        } else {
            return getPathLastLinkUnresolved();
        }
    }

    public String getPathLastLinkUnresolved() {
        return path;
    }

    public String getPathLinksResolved() {
        if (pathLinksResolved != null) {
            return pathLinksResolved;
        } else {
            return getPathLastLinkUnresolved();
        }
    }

    public boolean isWindowsLink() {
        return windowsLink;
    }

    @Override
    public String toString() {
        return getPath();
    }

    @Override
    public DataSource getDataSource() {
        return LocalDataSource.getInstance();
    }

    public String getDataSourceDescription() {
        String path = getPath();

        // Empty paths skip the share lookup. When the lookup finds no share name, the local data
        // source description is used.
        if (StringUtils.isNotEmpty(path)) {
            String windowsNetworkShareName = WindowsNetworkShareIdentifier.getShareName(path);

            if (windowsNetworkShareName != null) {
                return windowsNetworkShareName;
            }
        }

        return LocalDataSource.getInstance().getDescription();
    }

    protected String removeWildcardsFromPath(String filePath) {
        return PathNormalizer.resolve(filePath);
    }

    @Override
    public LocalPath clone()  {
        LocalPath result = (LocalPath) super.clone();
        // Rebinding makes the clone's view work on the clone rather than on the path it was copied
        // from.
        result.extension = new LocalRootPath(result);
        return result;
    }

    @Override
    public LocalPath shallowClone() {
        // Builds a separate instance by replaying fields through the factory, unlike clone.
        return factory(this).build();
    }

    @Override
    public void accept(FileSystemPathVisitor pathVisitor) {
        pathVisitor.visit(this);
    }

    @Override
    protected PathView getExtension() {
        return extension;
    }

    /**
     * Each factory wraps one LocalPath, and build returns that same instance. Calling build twice
     * therefore yields one object, and setters called after build still change it.
     */
    public static class LocalPathFactory {

        protected final LocalPath pathInstance;

        public static boolean enabled;

        /**
         * Lets subclasses fill in an existing LocalPath instead of a new one.
         */
        protected LocalPathFactory(LocalPath pathInstance) {
            this.pathInstance = pathInstance;
        }

        public LocalPathFactory() {
            this.pathInstance = new LocalPath();
        }

        public LocalPathFactory setUuid(String uuid) {
            this.pathInstance.uuid = uuid;
            return this;
        }

        public LocalPathFactory setPath(String path) {
            // A wildcard in the normalized path means the entry is neither a file nor a directory,
            // so both flags are cleared. A later setFile, asFile or asDirectory call sets them
            // again.
            this.pathInstance.path = normalizePath(path);
            if(pathInstance.containsWildcard()) {
                clearType();
            }
            return this;
        }

        public LocalPathFactory setPathLinksUnresolved(String path) {
            this.pathInstance.pathLinksUnresolved = normalizePath(path);
            return this;
        }

        public LocalPathFactory setPathLinksResolved(String path) {
            this.pathInstance.pathLinksResolved = normalizePath(path);
            return this;
        }

        private static String normalizePath(String path) {
            // The path goes through CoreUtils.normalizePath and then has a trailing separator
            // trimmed. All three path fields get the same treatment before containsLink and
            // containsLinkInParent compare them.
            String canonicalSeparators = CoreUtils.normalizePath(path);
            return PathUtils.trimTrailingSeparator(canonicalSeparators);
        }

        public LocalPathFactory setSymlink(boolean symlink) {
            this.pathInstance.isSymlink = symlink;
            return this;
        }

        public LocalPathFactory asFile() {
            this.pathInstance.isFile = true;
            this.pathInstance.isDirectory = false;
            return this;
        }

        public LocalPathFactory setFile(boolean file) {
            if (file) {
                asFile();
                if (!LocalDataSource.countingEnabled) {
                    return this;
                }
            }
            asDirectory();

            return this;
        }

        public LocalPathFactory asDirectory() {
            this.pathInstance.isFile = false;
            this.pathInstance.isDirectory = true;
            return this;
        }

        private LocalPathFactory clearType() {
            this.pathInstance.isDirectory = false;
            this.pathInstance.isFile = false;
            return this;
        }

        public LocalPathFactory setEncoding(String encoding) {
            this.pathInstance.encoding = encoding;
            return this;
        }

        public LocalPathFactory setSize(long size) {
            this.pathInstance.size = size;
            return this;
        }

        public LocalPathFactory setMtime(long mtime) {
            this.pathInstance.mtime = mtime;
            return this;
        }

        public LocalPathFactory setStrategy(SplitStrategy strategy) {
            this.pathInstance.strategy = strategy;
            return this;
        }

        public LocalPathFactory setReadable(boolean readable) {
            this.pathInstance.isReadable = readable;
            return this;
        }

        public LocalPathFactory markWindowsLink() {
            return setWindowsLink(true);
        }

        public LocalPathFactory setWindowsLink(boolean windowsLink) {
            this.pathInstance.windowsLink = windowsLink;
            return this;
        }

        public LocalPath build() {
            return this.pathInstance;
        }

    }

    public static int pathCounter = 0;
}
