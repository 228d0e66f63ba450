/*
 * Builds each entry's LocalLsPath directly from the visited Path and passes it to the handler
 * inherited from DefaultDirectoryVisitor, without using its factory. Each visit uses a new inner
 * builder, so no state carries from one entry to the next. Attributes come from a reflective call
 * on the path first, then Files.readAttributes, and last java.io.File; the first source that
 * succeeds sets size, file flag and modification time. An entry that ShortcutResolver reports as a
 * shortcut is marked both as a share and as a link.
 */
package com.lannevan.core.local.fileops.visit.impl;

import com.google.common.base.Optional;
import com.lannevan.core.local.file2.PathUtils;
import com.lannevan.core.local.file2.ShortcutResolver;
import com.lannevan.core.local.fileops.LocalLsPath;
import com.lannevan.core.local.fileops.LsOutputVisitor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import org.apache.log4j.Logger;

/**
 * Same as the DefaultDirectoryVisitor class, except it builds each LocalLsPath itself:
 *
 * 1. Reads the attributes through the WindowsPath when possible, then via Files.readAttributes(),
 *    and falls back to the File otherwise
 * 2. Builds the LocalLsPath from the visited path rather than through the path factory
 */

class WindowsNetworkShareFinalDirectoryVisitor extends DefaultDirectoryVisitor {

    private static final String warnMessage = decode("");
    private static final Logger log = Logger.getLogger(WindowsNetworkShareFinalDirectoryVisitor.class);

    /**
     * By index: 0 readAttributes failure message, 1 fallback-to-File message, 2
     * reflection-gave-nothing message, 3 class name and 4 method name for reflection, 5 prefix for
     * a reflection exception.
     */
    private static final String[] builderStrings = {
            decodeForBuilder(""),
            decodeForBuilder(""),
            decodeForBuilder(""),
            decodeForBuilder(""),
            decodeForBuilder(""),
            decodeForBuilder("")
    };

    WindowsNetworkShareFinalDirectoryVisitor(LsOutputVisitor handler, LocalLsPath directory) {
        super(handler, directory);
        // Logged on every construction, so once for each DirectoryVisitors.create call on a
        // network share root.
        log.warn(warnMessage);
    }

    @Override
    public void visit(Path path) {
        // A new builder per call; it reads root from this outer instance to compute linkPath.
        handler.visit(new LocalLsPathBuilder().build(path));
    }

    // XOR-decodes an obfuscated string literal of this class
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 63;
                    break;
                case 1:
                    mask = 21;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 55;
                    break;
                default:
                    mask = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    // XOR-decodes an obfuscated string literal used by the builder
    private static String decodeForBuilder(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 91;
                    break;
                case 1:
                    mask = 21;
                    break;
                case 2:
                    mask = 94;
                    break;
                case 3:
                    mask = 61;
                    break;
                default:
                    mask = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Inner class rather than static, so buildPath can reach the outer visitor's root.
     */
    private class LocalLsPathBuilder {

        boolean isFile;
        long lastModified;
        long size;
        private boolean isShare;

        /**
         * loadAttributes always overwrites size, isFile and lastModified, so only isShare can keep
         * its starting value.
         */
        private LocalLsPathBuilder() {
            this.isFile = true;
            this.isShare = false;
            this.lastModified = 0L;
            this.size = 0L;
        }

        LocalLsPath build(Path path) {
            checkShare(path);
            loadAttributes(path);
            return buildPath(path);
        }

        private void checkShare(Path path) {
            if (ShortcutResolver.isShortcut(path.toFile())) {
                isShare = true;
            }
        }

        private void loadAttributes(Path path) {
            Optional<BasicFileAttributes> attrs = readAttributes(path);
            // File.length and File.lastModified return 0 for an entry that cannot be read, so the
            // fallback still yields a buildable entry.
            if (attrs.isPresent()) {
                applyAttributes(attrs.get());
            } else {
                log.warn(builderStrings[1]);
                applyFile(path.toFile());
            }
        }

        private Optional<BasicFileAttributes> readAttributes(Path path) {
            Optional<BasicFileAttributes> attrs = readViaReflection(path);
            if (!attrs.isPresent()) {
                attrs = readFileAttributes(path);
            }
            return attrs;
        }

        private Optional<BasicFileAttributes> readViaReflection(Path path) {
            try {
                Class<?> klass = Class.forName(builderStrings[3]);
                // asSubclass throws ClassCastException when the path's class is not the named
                // class or a subclass of it, so other Path types go to the catch, which logs
                // builderStrings[5], and then builderStrings[2] is logged too.
                if (path.getClass().asSubclass(klass) != null) {
                    // The no-argument method named by builderStrings[4] is looked up and invoked
                    // on the path; any failure in lookup, access or the call lands in the catch.
                    Method getAttr = klass.getDeclaredMethod(builderStrings[4]);
                    Object attr = getAttr.invoke(path);
                    if (attr != null && attr instanceof BasicFileAttributes) {
                        return Optional.of((BasicFileAttributes) attr);
                    }
                }
            } catch (Exception e) {
                log.warn(builderStrings[5] + e.toString());
            }
            // Reached after any exception, and also when the call returns something that is not
            // BasicFileAttributes.
            log.warn(builderStrings[2]);
            return Optional.absent();
        }

        private Optional<BasicFileAttributes> readFileAttributes(Path path) {
            try {
                // No LinkOption is passed, so symbolic links are followed; an IOException is
                // logged with its stack trace and gives absent.
                return Optional.of(Files.readAttributes(path, BasicFileAttributes.class));
            } catch (IOException e) {
                log.warn(builderStrings[0], e);
            }
            return Optional.absent();
        }

        private void applyAttributes(BasicFileAttributes attrs) {
            this.size = attrs.size();
            // Anything that is not a directory counts as a file here.
            this.isFile = !attrs.isDirectory();
            this.lastModified = attrs.lastModifiedTime().toMillis();
        }

        private void applyFile(File file) {
            this.size = file.length();
            // Unlike applyAttributes, this uses File.isFile, so an entry that is neither a regular
            // file nor a directory is not a file here.
            this.isFile = file.isFile();
            this.lastModified = file.lastModified();
        }

        private LocalLsPath buildPath(Path path) {
            // exists is always true and link always equals share; linkPath comes from the outer
            // root and the entry path through PathUtils.resolveLinkPath.
            return (LocalLsPath) LocalLsPath.factory(path.toFile())
                    .file(this.isFile)
                    .path(path.toString())
                    .linkPath(PathUtils.resolveLinkPath(root, path))
                    .lastModified(this.lastModified)
                    .share(this.isShare)
                    .size(this.size)
                    .exists(true)
                    .link(isShare)
                    .build();
        }

    }

}
