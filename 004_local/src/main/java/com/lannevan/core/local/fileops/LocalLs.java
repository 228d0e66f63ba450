/*
 * Lists local paths for one search path in three ways. A wildcard path is split into a base
 * directory and remaining parts, which listMatching walks part by part; a directory has its
 * children listed; a plain file yields only its root. listDirectory hands each selected child to a
 * DirectoryVisitor built with this object as output. visit stamps the search's strategy and
 * encoding on a path and adds it to results, which execute returns beside the root.
 */
package com.lannevan.core.local.fileops;

import com.lannevan.core.api.filter.PathSelection;
import com.lannevan.core.api.m.UserPreferencesModel;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.local.file.LocalFilePath;
import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.local.fileops.factory.LsPathFactory;
import com.lannevan.core.local.fileops.factory.LsPathFactoryProvider;
import com.lannevan.core.local.fileops.visit.impl.DirectoryVisitor;
import com.lannevan.core.local.fileops.visit.impl.DirectoryVisitors;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;

/**
 * Local ls: lists a single file, the children of a directory or the paths matching a wildcard path.
 */
public class LocalLs implements LsOutputVisitor {

    private final LocalPath search;
    private final UserPreferencesModel settings;
    private final LsPathFactory factory;
    /**
     * Cleared at the start of execute and filled through visit, so an earlier call's paths never
     * carry into the next.
     */
    private final List<LocalLsPath> results = new ArrayList<>();

    public LocalLs(LocalPath search, UserPreferencesModel settings) {
        this.search = search;
        this.settings = settings;
        this.factory = LsPathFactoryProvider.create();
    }

    public PathSelection<LocalLsPath, LocalFilePath> execute() {
        results.clear();
        LocalLsPath root;
        if (search.containsWildcard()) {
            PathNormalizer normalizer = new PathNormalizer().parse(search.getPath());
            File base = normalizer.getFile();
            FileValidator.checkDirectory(base);
            // The wildcard root is built from the search path string alone, with no file
            // attributes set.
            root = (LocalLsPath) LocalLsPath.factory(new File(search.getPath()))
                    .path(search.getPath())
                    .build();
            listMatching(factory.fromPath(base.toPath()), normalizer.getParts());
        } else {
            File file = new File(search.getPath());
            // The file check runs first, and children are listed only for a directory; a plain
            // file gives an empty list with itself as root.
            FileValidator.checkFile(file);
            root = factory.fromLocalPath(search);
            if (file.isDirectory()) {
                FileValidator.checkDirectory(file);
                listDirectory(root, null);
            }
        }
        // Set after listing, so the roots of both branches carry the search's strategy and
        // encoding.
        root.setStrategy(search.getStrategy());
        root.setEncoding(search.getEncoding());
        // A copy is handed out, so clearing results on a later execute leaves this selection's
        // list intact.
        return new LocalLsResult(root, new ArrayList<>(results));
    }

    @Override
    public void visit(LocalLsPath path) {
        path.setStrategy(search.getStrategy());
        path.setEncoding(search.getEncoding());
        results.add(path);
    }

    /**
     * Descends from the directory through the remaining path parts, each of which may hold wildcards;
     * the entries matching the last part are the result.
     */
    private void listMatching(LocalLsPath directory, Queue<String> parts) {
        if (parts.isEmpty()) {
            listDirectory(directory, null);
            return;
        }
        String part = parts.poll();
        // Only the last part selects listed entries; earlier parts choose directories to descend
        // into. Example: base /var/log with parts app*, *.log descends into each readable
        // directory matching app* and lists the *.log entries there.
        if (parts.isEmpty()) {
            listDirectory(directory, part);
            return;
        }
        // Files matching a part that is not the last are skipped, and so are unreadable
        // directories.
        for (Path child : children(directory.toPath(), part)) {
            if (Files.isDirectory(child) && Files.isReadable(child)) {
                // Each branch gets its own copy of the remaining parts, because poll removes from
                // the queue and siblings would otherwise lose parts.
                listMatching(factory.childOf(directory, child), new java.util.LinkedList<>(parts));
            }
        }
    }

    private void listDirectory(LocalLsPath directory, String pattern) {
        DirectoryVisitor visitor = DirectoryVisitors.create(this, directory);
        for (Path child : children(directory.toPath(), pattern)) {
            visitor.visit(child);
        }
    }

    private List<Path> children(Path directory, String pattern) {
        List<Path> children = new ArrayList<>();
        // The stream closes via try-with-resources; an IOException surfaces from execute as
        // UncheckedIOException.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory)) {
            for (Path child : stream) {
                if (isSelected(child, pattern)) {
                    children.add(child);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Sorting by full path string makes the order independent of the file system's.
        Collections.sort(children, Comparator.comparing(Path::toString));
        return children;
    }

    private boolean isSelected(Path child, String pattern) {
        Path name = child.getFileName();
        if (name == null) {
            return false;
        }
        // A null pattern selects every name; IOCase.SYSTEM matches case-insensitively on Windows
        // and case-sensitively elsewhere.
        if (pattern != null && !FilenameUtils.wildcardMatch(name.toString(), pattern, IOCase.SYSTEM)) {
            return false;
        }
        return !(ignoreHiddenFiles() && isHidden(child));
    }

    private boolean ignoreHiddenFiles() {
        return settings != null && settings.getDataSourcesPreferences() != null
                && settings.getDataSourcesPreferences().isIgnoreHiddenFiles();
    }

    private static boolean isHidden(Path path) {
        try {
            // A path whose hidden state cannot be read counts as not hidden and stays listed.
            return Files.isHidden(path);
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    private class LocalLsResult extends PathSelection<LocalLsPath, LocalFilePath> {

        LocalLsResult(LocalLsPath root, List<LocalLsPath> paths) {
            super(root, paths);
        }

        @Override
        public LocalFilePath createResult(FileSystemPath2 dataSourceHeader, LocalLsPath path) {
            // Falls back to the search path when the given header is not a LocalPath.
            LocalPath header = dataSourceHeader instanceof LocalPath ? (LocalPath) dataSourceHeader : search;
            return new LocalFilePath(path, header);
        }
    }
}
