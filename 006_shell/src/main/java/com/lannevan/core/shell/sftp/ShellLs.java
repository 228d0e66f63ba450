/*
 * Lists a remote path over an SFTP channel and returns a ShellPathNode whose root describes the
 * requested path and whose children are the entries found. get normalizes the path and picks a
 * route: a path with wildcards goes through listWildcard, which stats the literal prefix and walks
 * matching directories through the mutually recursive expandWildcard and matchEntry; a plain
 * non-root path is statted by listSingle; a directory or the root is read by listDirectory. Every
 * listed entry is filtered by isSpecialName and isHiddenAndExcluded, symlinks are resolved with
 * resolveLink, and addEntry appends the kept entries to the shared results list. The root's mtime
 * and size come from the first "." entry seen, and SftpException is translated by SftpFileSystem.
 */
package com.lannevan.core.shell.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.lannevan.core.api.ResourceAccessException;
import com.lannevan.core.api.ResourceNotFoundException;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.filter.PathExclusion;
import com.lannevan.core.api.filter.FileSetProvider;
import com.lannevan.core.shell.connection.ShellConnection;
import com.lannevan.core.shell.browse.ShellPathNode;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellPath;
import com.lannevan.core.shell.datasource.ShellPath.ShellPathFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.springframework.util.Assert;

public class ShellLs implements
        FileSetProvider<ShellPathNode> {
  
  private static final Logger LOG = Logger.getLogger(ShellLs.class);

  private final ChannelSftp channel;
  private final ShellConnection connection;
  private final FileSystemPath path;
  private final PathExclusion cancellationCheck;
  /**
   * Built from the requested path, so that path must be a ShellPath or the constructor's cast
   * fails; it collects the root node's attributes across the whole listing.
   */
  private final ShellPath.ShellPathFactory pathFactory;
  /**
   * Neither this list nor rootAdded is reset, so each call to get appends to the entries already
   * gathered.
   */
  private final List<ShellPath> results = new ArrayList<ShellPath>();

  private static final String SEPARATOR = "/";
    /**
     * Decoded once at class initialisation; the indices are used for log text and one error
     * message.
     */
    private static final String[] messages = decodeMessages(new String[] {
            "",
            "",
            "",
            "",
            "",
            "" });

    private static final String[] decodeMessages(String[] encoded) {
        String[] result = new String[encoded.length];
        for (int idx = 0; idx < encoded.length; idx++)
            result[idx] = decode(encoded[idx]);

        return result;
    }

    // XORs each character with a key that repeats every five positions
    private static final String decode(String source) {
        int mod = 0;

        char[] chars = source.toCharArray();
        for (int idx = 0; idx < chars.length; idx++) {
            switch (idx % 5) {
                case 0: mod = 24; break;
                case 1: mod = 21; break;
                case 2: mod = 31; break;
                case 3: mod = 59; break;
                default: mod = 96; break;
            }

            chars[idx] ^= mod;
        }

        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * SFTP reports mtime in seconds, so for example 5 becomes 5000 ms for the factory.
     */
    private static final long MILLIS_PER_SECOND = 1000L;

  /**
   * Set by the first "." entry, so later "." entries seen while recursing into subdirectories
   * don't overwrite the root's attributes.
   */
  private boolean rootAdded = false;
  
  ShellLs(ChannelSftp channel, ShellConnection connection, FileSystemPath path, PathExclusion cancellationCheck) {
    this.channel = channel;
    this.connection = connection;
    this.path = path;
    this.cancellationCheck = cancellationCheck;
    this.pathFactory = ShellPath.factory((ShellPath) path);
  }
  
  private boolean isHiddenAndExcluded(String filename) {
    // Hidden names are dropped only while the exclusion check reports true; otherwise every name
    // is kept.
    if (!cancellationCheck.isExcluded())
      return false;

    if (isSpecialName(filename))
      return false;

    if (!filename.startsWith("."))
      return false;

    return true;
  }

  private boolean isSpecialName(String filename) {
      if (messages[4].equals(filename))
            return true;

        if (".".equals(filename))
          return true;

      return false;
  }

  private void recordRootAttrs(String filename, LsEntry entry) {
      if (!rootAdded && ".".equals(filename)) {
      SftpATTRS attrs = entry.getAttrs();
      pathFactory.withMtime(attrs.getMTime() * MILLIS_PER_SECOND);
      pathFactory.withSize(attrs.getSize());
      rootAdded = true;
    }
  }

  private SftpATTRS resolveLink(String filename, SftpATTRS attrs,
      ShellPathFactory factory) throws SftpException {
    if (attrs.isLink()) {
      try {
        attrs = channel.stat(filename);
        factory.withSymlink(true);
      } catch (SftpException e) {
        LOG.debug(new StringBuilder(messages[0]).append(filename).toString(), e);
        return null;
      }
    }
    return attrs;
  }

  /**
   * file is true only for entries that are neither directories nor links; after resolveLink, attrs
   * already describe a link's target.
   */
  private void addEntry(String filename, SftpATTRS attrs,
      ShellPathFactory factory) {
    ShellPathFactory chain = factory.withPath(filename);
    boolean file = (!attrs.isDir() && !attrs.isLink());
    chain = chain.withFile(file);
    boolean socket = (attrs.isSock() || attrs.isFifo());
    chain = chain.withSocket(socket);
    boolean device = (attrs.isChr() || attrs.isBlk());
    chain = chain.withDevice(device);
    chain.withSize(attrs.getSize())
        .withDataSource((ShellDataSource) path.getDataSource())
        .withMtime(attrs.getMTime() * MILLIS_PER_SECOND)
        .withReadable(SftpFileSystem.isAccessible(attrs, connection))
        .withStrategy(path.getStrategy());
    results.add(factory.build());
  }

  private String joinPath(String parent, String filename) {
    if (parent.endsWith(SEPARATOR))
      return new StringBuilder(String.valueOf(parent)).append(filename)
          .toString();
    else
      return new StringBuilder(String.valueOf(parent)).append(SEPARATOR)
          .append(filename).toString();
  }

  /**
   * The parent factory is marked as a directory before iterating, and the node built at the end
   * takes results as its children.
   */
  private ShellPathNode listDirectory(String filename) throws SftpException {
    List<LsEntry> list = channel.ls(filename);
    Collections.sort(list, new LsEntryComparator());
    pathFactory.withFile(false);
    pathFactory.withDirectory(true);
    for (Iterator<LsEntry> it = list.iterator(); it.hasNext();) {
      LsEntry entry = it.next();
      final String entryFilename = entry.getFilename();

      recordRootAttrs(entryFilename, entry);

      // Special entries are skipped only after recordRootAttrs has seen them, because the root's
      // attributes come from the "." entry.
      if (isSpecialName(entryFilename))
          continue;

      if (isHiddenAndExcluded(entryFilename))
          continue;

      String joinedPath = joinPath(filename, entryFilename);
      ShellPathFactory resultFactory = ShellPath.factory();
      SftpATTRS attrs = resolveLink(joinedPath, entry.getAttrs(), resultFactory);
      // A null result means stat of the link failed, and the entry is left out instead of failing
      // the whole listing.
      if (attrs == null)
          continue;

      addEntry(joinedPath, attrs, resultFactory);
    }
        return new ShellPathNode(pathFactory.build(), results);
  }

  private void expandWildcard(String filename, Queue<String> pattern) throws SftpException {
      Assert.isTrue(!pattern.isEmpty());
    String head = pattern.remove();
    // The ls result is copied before sorting, and the head section is removed from the queue, so
    // the queue now holds only the sections below this level.
    List<LsEntry> list = new ArrayList<LsEntry>(channel.ls(filename));
    Collections.sort(list, new LsEntryComparator());
    // Full pattern for this level, for example "/a" and "b*" give "/a/b*", matched against each
    // entry's full path.
    String joinedPattern = joinPath(filename, head);
    for (Iterator<LsEntry> it = list.iterator(); it.hasNext();) {
      LsEntry entry = it.next();
      final String entryFilename = entry.getFilename();

      recordRootAttrs(entryFilename, entry);

      if (isSpecialName(entryFilename))
          continue;

      if (isHiddenAndExcluded(entryFilename))
          continue;

      String joinedPath = joinPath(filename, entryFilename);
      matchEntry(pattern, joinedPattern, entry.getAttrs(), joinedPath);
    }
  }

  private void matchEntry(Queue<String> pattern, String joinedPattern,
      SftpATTRS attrs, String joinedPath) throws SftpException {
    // The whole joined path is matched, for example "/a/b1" against "/a/b*".
    if (FilenameUtils.wildcardMatch(joinedPath, joinedPattern)) {
      ShellPathFactory resultFactory = ShellPath.factory();
      SftpATTRS matchingAttrs = resolveLink(joinedPath, attrs, resultFactory);
      if (matchingAttrs != null) {
        // An empty queue means this match was the last pattern section, so it becomes a result
        // instead of a directory to descend into.
        if (pattern.isEmpty()) {
          addEntry(joinedPath, matchingAttrs, resultFactory);
          return;
        }

        if (!matchingAttrs.isDir())
            return;
        // Each recursion gets its own copy of the remaining sections; expandWildcard removes from
        // the queue, so without the copy the first matching sibling would use up the sections
        // meant for the later ones.
        if (SftpFileSystem.isAccessible(matchingAttrs, connection))
            expandWildcard(joinedPath, new LinkedList<String>(pattern));
        return;
      }
    }
  }
  
  public static String literalPrefix(String path) {
    Queue<String> pattern = splitPath(path);
    if (pattern.isEmpty())
      return path;

    return buildLiteral(pattern);
  }

  private static Queue<String> splitPath(String filename) {
    // A leading separator makes the first split element empty, and it is removed: "/a/b*" gives
    // [a, b*].
    Queue<String> pattern = new LinkedList<String>(Arrays.asList(filename
        .split(SEPARATOR)));
    if (!pattern.isEmpty())
      pattern.remove();

    return pattern;
  }

  /**
   * Consumes sections from the front of the queue up to the first wildcard, leaving that section
   * and the rest for expandWildcard; if the first section already has a wildcard the result is
   * "/".
   */
  private static String buildLiteral(Queue<String> pattern) {
      StringBuilder b = new StringBuilder();
    Assert.isTrue(!pattern.isEmpty());
    do {
      String section = pattern.element();
      if (FileSystemPath.containsWildcard(section))
          break;

      b.append(SEPARATOR);
      b.append(section);
      pattern.remove();
    } while (!pattern.isEmpty());

    if (b.length() == 0)
      b.append(SEPARATOR);
    return b.toString();
  }

  private ShellPathNode listWildcard(String filename, boolean directory)
      throws SftpException {
    pathFactory.withFile(false);
    pathFactory.withDirectory(true);
    Queue<String> pattern = splitPath(filename);
    // A trailing separator on the request is kept as an extra final section.
    if (directory)
        pattern.add(SEPARATOR);
    String prefix = buildLiteral(pattern);
    SftpATTRS prefixAttrs;
      prefixAttrs = channel.stat(prefix);
      // The literal prefix must be an existing directory, or the request is reported as not found.
      if (!prefixAttrs.isDir())
          throw new ResourceNotFoundException(path);

          expandWildcard(prefix, pattern);
        return new ShellPathNode(pathFactory.build(), results);
  }

  /**
   * Returns null when the target is a directory, telling get to list it with listDirectory
   * instead.
   */
  private ShellPathNode listSingle(String filename, boolean directory)
      throws SftpException {
      ShellPathFactory resultFactory = null;
      SftpATTRS attrs = channel.stat(filename);

      Assert.isTrue(!attrs.isLink());
      if (attrs.isDir())
          return null;

      // A request written with a trailing separator that names a non-directory is rejected.
      if (directory)
          throw new ResourceAccessException(path, messages[5]);

      resultFactory = ShellPath.factory();
      ShellPathFactory chain = resultFactory.withPath(filename).withFile(true);
      boolean socket = (attrs.isSock() || attrs.isFifo());
      chain = chain.withSocket(socket);
      boolean device = (attrs.isChr() || attrs.isBlk());
      chain = chain.withDevice(device);
      chain.withSize(attrs.getSize())
              .withDataSource((ShellDataSource) path.getDataSource())
              .withMtime(attrs.getMTime() * MILLIS_PER_SECOND)
              .withReadable(SftpFileSystem.isAccessible(attrs, connection))
              .withStrategy(path.getStrategy());

      return new ShellPathNode(resultFactory.build());
  }

  @Override
  public ShellPathNode get() {
    try {
      LOG.info(new StringBuilder(messages[1]).append(path.getPath()).toString());
      String filename = FilenameUtils.separatorsToUnix(FilenameUtils
          .normalizeNoEndSeparator(path.getPath()));
      // normalize keeps a trailing separator and normalizeNoEndSeparator drops it, so "/a/b/"
      // gives filename "/a/b" and directory true.
      boolean directory = !FilenameUtils.separatorsToUnix(
          FilenameUtils.normalize(path.getPath())).equals(filename);
      Assert.isTrue(filename.startsWith(SEPARATOR));

      ShellPathNode result = null;
      if (FileSystemPath.containsWildcard(filename))
        result = listWildcard(filename, directory);
      else {
          // The root skips the stat in listSingle and is always listed as a directory.
          if (!filename.equals(SEPARATOR))
              result = listSingle(filename, directory);
              if (result == null)
                  result = listDirectory(filename);
      }

        LOG.info(new StringBuilder(messages[2]).append(result.getPaths().size())
              .append(messages[3]).append(path.getPath()).toString());
      return result;
    } catch (SftpException e) {
      throw SftpFileSystem.translateException(path, e);
    }
  }
  
  /**
   * Orders entries by String.compareTo on the file name, which is case-sensitive, so "B" sorts
   * before "a".
   */
  class LsEntryComparator implements Comparator<LsEntry> {
    
    @Override
    public int compare(LsEntry entry1, LsEntry entry2) {
      return entry1.getFilename().compareTo(entry2.getFilename());
    }
  }

    public static int flag = 0;
}
