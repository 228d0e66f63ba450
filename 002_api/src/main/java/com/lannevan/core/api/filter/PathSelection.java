package com.lannevan.core.api.filter;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.model.EntryHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents a set of paths in the file system. A path selection
 * is initialized with a "root path", which is the blueprint for the
 * path selection set.
 * @param <P> Path implementation.
 * @param <D> Data source header implementation.
 */
public abstract class PathSelection<P extends FileSystemPath2, D extends EntryHeader>
{
    private final P root;

    protected final List<P> paths;

    /**
     * Build a PathSelection instance based on the given root path. This
     * initially empty set of paths can later be filled with new paths
     * at a later stage.
     *
     * @param root Root path given.
     */
    protected PathSelection(final P root)
    {
        Preconditions.checkNotNull(root);

        this.root = root;
        this.paths = new ArrayList<>();
    }

    /**
     * Create a PathSelection instance from the given root path,
     * preset with a set of paths.
     * @param root Root path given.
     * @param paths List of paths to initialize selection set with.
     */
    protected PathSelection(final P root, final List<P> paths)
    {
        Preconditions.checkNotNull(root);
        Preconditions.checkNotNull(paths);

        this.root = root;
        this.paths = paths;
    }

    /**
     * Get the root path interface of this instance.
     * @return P instance.
     */
    public P getRoot()
    {
        return root;
    }

    /**
     * Get the set of paths in this instance.
     * @return List of P references. Unmodifiable list.
     */
    public List<P> getPaths()
    {
        return Collections.unmodifiableList(paths);
    }

    /**
     * Create result instance for the given data source header path
     * and path instance of type P.
     * @param dataSourceHeader Header path instance.
     * @param path Path instance.
     * @return D instance.
     */
    public abstract D createResult(final FileSystemPath2 dataSourceHeader, final P path);

    /**
     * Create a list of D type instances for the given header path
     * and the file paths (P type) of this selection.
     * @param dataSourceHeader Supplied header path.
     * @return List of D type instances.
     */
    public List<D> collectResults(final FileSystemPath2 dataSourceHeader)
    {
        final List<D> resultList = new ArrayList<>();

        for ( P path : expand() )
        {
            if ( !path.isFile() )
            {
                continue;
            }

            path.setStrategy(dataSourceHeader.getStrategy());

            final D result = createResult(dataSourceHeader, path);

            resultList.add(result);
        }

        return resultList;
    }

    /**
     * Return the root path alone if it is neither a directory nor
     * contains a wildcard, otherwise the paths of this selection.
     * @return List of P instances.
     */
    public List<P> expand()
    {
        final List<P> logFilePaths = new ArrayList<>();

        if ( !root.isDirectory() && !root.containsWildcard() )
        {
            logFilePaths.add(root);
            return logFilePaths;
        }

        return getPaths();
    }
}
