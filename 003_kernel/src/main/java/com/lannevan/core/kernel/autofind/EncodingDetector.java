package com.lannevan.core.kernel.autofind;

import com.lannevan.core.api.autofind.PathWriter;
import com.lannevan.core.api.source.AutofindReport;
import com.lannevan.core.api.config.Config;
import com.lannevan.core.kernel.charset.CharsetDetector;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class EncodingDetector {

  public String detect(PathWriter pathWriter, Config config) {
    String encoding =
            decode(pathWriter.getReport(), pathWriter.getBytes());

    if (pathWriter.hasFixedEncoding()) {
      pathWriter.getReport().setEncoding(encoding);
      return encoding;
    }

    return detectFrom(pathWriter, config, Optional.ofNullable(encoding));
  }

  private String detectFrom(PathWriter pathWriter, Config config,
          Optional<String> forced) {

    for (AutofindReport path : pathWriter.getReports()) {
      if (config.isDetectionEnabled()) {
        assignEncoding(path,
                pathWriter
                        .readBytes(path),
                forced);
      }
    }

    if (config.isStrict()) {
      return null;
    } else {
      return forced.orElse(mostCommonEncoding(pathWriter.getReports()));
    }
  }

  private String decode(AutofindReport path,
          byte[] readBytes) {
    CharsetDetector charsetDetector =
            new CharsetDetector(path.getDataSource().getHostEncoding());
    return charsetDetector.detect(readBytes);
  }

  private void assignEncoding(AutofindReport path, byte[] readBytes,
          Optional<String> forced) {
    CharsetDetector charsetDetector =
            new CharsetDetector(path.getDataSource().getHostEncoding(), forced);
    String encoding = charsetDetector.detect(readBytes);
    path.setEncoding(encoding);
  }

  public String mostCommonEncoding(
          Collection<AutofindReport> paths) {
    Map<String, Integer> encCounter = new HashMap<>();
    int maxCount = -1;
    String encoding = null;
    for (AutofindReport p : paths) {
      int counter =
              encCounter.computeIfAbsent(p.getEncoding(), e -> 0);
      counter++;
      encCounter.put(p.getEncoding(), counter);
      if (counter > maxCount) {
        maxCount = counter;
        encoding = p.getEncoding();
      }
    }
    return encoding;
  }
}
