/*
 * Chooses character encodings for cached content. Detection first runs over the sorted bytes of
 * all cached content. With a single entry, that result is stored on the key path and returned.
 * Otherwise it becomes a forced hint for detecting each path separately, and the overall answer is
 * the hint or the most frequent per-path encoding.
 */
package com.lannevan.core.kernel.autofind;

import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.results.ContentCache;
import com.lannevan.core.kernel.charset.CharsetDetector;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class EncodingDetector {

  public String detect(ContentCache pathWriter, FlaggedDescriptor config) {
    String encoding =
            decode(pathWriter.getKey(), pathWriter.getSortedBytes());

    if (pathWriter.hasSingleEntry()) {
      pathWriter.getKey().setEncoding(encoding);
      return encoding;
    }

    // A null first guess gives an empty hint, so each path is detected freely and the return falls
    // back to the majority encoding.
    return detectFrom(pathWriter, config, Optional.ofNullable(encoding));
  }

  private String detectFrom(ContentCache pathWriter, FlaggedDescriptor config,
          Optional<String> forced) {

    for (FileSystemPath path : pathWriter.getPaths()) {
      if (config.isReadable()) {
        assignEncoding(path,
                pathWriter
                        .getContentBytes(path),
                forced);
      }
    }

    if (config.isHidden()) {
      return null;
    } else {
      // orElse evaluates mostCommonEncoding even when a hint is present.
      return forced.orElse(mostCommonEncoding(pathWriter.getPaths()));
    }
  }

  private String decode(FileSystemPath path,
          byte[] readBytes) {
    CharsetDetector charsetDetector =
            new CharsetDetector(path.getDataSource().getHostEncoding());
    return charsetDetector.detect(readBytes);
  }

  private void assignEncoding(FileSystemPath path, byte[] readBytes,
          Optional<String> forced) {
    CharsetDetector charsetDetector =
            new CharsetDetector(path.getDataSource().getHostEncoding(), forced);
    String encoding = charsetDetector.detect(readBytes);
    path.setEncoding(encoding);
  }

  public String mostCommonEncoding(
          Collection<FileSystemPath> paths) {
    Map<String, Integer> encCounter = new HashMap<>();
    int maxCount = -1;
    String encoding = null;
    for (FileSystemPath p : paths) {
      int counter =
              encCounter.computeIfAbsent(p.getEncoding(), e -> 0);
      counter++;
      encCounter.put(p.getEncoding(), counter);
      // The strict comparison keeps the first encoding to reach a count. For A, B, B, A the result
      // is B, and an empty collection gives null.
      if (counter > maxCount) {
        maxCount = counter;
        encoding = p.getEncoding();
      }
    }
    return encoding;
  }
}
