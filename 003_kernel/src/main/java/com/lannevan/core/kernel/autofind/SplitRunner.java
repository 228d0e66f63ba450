/*
 * Picks an encoding and a split strategy for each cached path. start schedules an asynchronous
 * load through the detector, with an AutofindTask as the consumer. That task later calls prepare,
 * which detects encodings, re-encodes each path's entries and chooses a strategy, and then
 * applyDelimiterLimit, which stores the delimiter check on the path's result. A strategy is built
 * from a line-split analysis, tested by really splitting the content, and completed with a date
 * pattern when one is found.
 */
package com.lannevan.core.kernel.autofind;

import com.lannevan.core.api.results.AutofindResult;
import com.lannevan.core.api.results.ContentCache;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.model.EntryHeader;
import com.lannevan.core.api.detectors.EntryDetector;
import com.lannevan.core.api.meta.FlaggedDescriptor;
import com.lannevan.core.api.util.ContentEntry;
import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.api.util.SplitEntry;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.entry.visitor.EntryCollector;
import com.lannevan.core.api.p.SplitService;
import com.lannevan.core.api.service.data.DetectionCheckService;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.kernel.datepattern.DateDetector;
import com.lannevan.core.kernel.datepattern.DetectedPattern;
import com.lannevan.core.kernel.descriptor.LineSplitFinder;
import com.lannevan.core.kernel.descriptor.TaskDescriptor;

import java.util.List;
import java.util.Locale;

public class SplitRunner {
  private final SplitService splitService;
  private final DetectionCheckService resultFactory;

  public SplitRunner(SplitService splitService, DetectionCheckService resultFactory) {
    this.splitService = splitService;
    this.resultFactory = resultFactory;
  }

  public void start(EntryDetector<EntryHeader, ResultEntry> scheduler,
          FileSystemPath autofindReport, EntryHeader tailTask,
          ValueLogger<FileSystemPath> resultEntryStore) {
    scheduler.loadAsync(tailTask, 65536L,
            new AutofindTask(this, resultEntryStore, autofindReport));
  }

  public void applyDelimiterLimit(FileSystemPath autofindReport) {
    // Without a check service the flag is left untouched.
    if (resultFactory != null) {
      AutofindResult result = autofindReport.getAutofindResult();
      try {
        result.setEntryDelimiterTooLong(resultFactory.isApplicable(autofindReport));
      } catch (Exception ex) {
        // Failures are added to the existing result rather than replacing it, so the path's result
        // must already be set.
        AutofindErrors.recordFailureInto(autofindReport, ex,
                autofindReport.getAutofindResult());
      }
    }
  }

  public void prepare(ContentCache pathWriter, FlaggedDescriptor config) {
    // Nothing is detected for an empty cache or a configuration that is not readable; the paths
    // then keep their previous encoding and strategy.
    if (pathWriter.hasEntries() && config.isReadable()) {
      new EncodingDetector().detect(pathWriter, config);
      applyStrategies(pathWriter, config, pathWriter.getKey().getDataSource());
    }
  }

  public void applyStrategies(ContentCache pathWriter, FlaggedDescriptor config,
          DataSource parseContext) {
    for (FileSystemPath autofindTarget : pathWriter.getPaths()) {
      List<ContentEntry> readResource = pathWriter.getEntries(autofindTarget);
      if (autofindTarget.getEncoding() != null) {
        // Entries are re-encoded with the detected encoding before the strategy is chosen from
        // them; with no encoding they stay as loaded.
        readResource.forEach(c -> c.reencode(autofindTarget.getEncoding()));
      }
      autofindTarget
              .setStrategy(chooseStrategy(readResource, config, parseContext));
    }
  }

  public SplitStrategy chooseStrategy(List<ContentEntry> readResource, FlaggedDescriptor config,
          DataSource parseContext) {
    // Note: set split strategy
    SplitStrategy.Factory strategyFactory = SplitStrategy.factory();
    // Note: line based splitter
    LineSplitFinder finder = new LineSplitFinder(config, parseContext);
    TaskDescriptor searchResult = finder.analyze(readResource);
    // An invalid line-split analysis, or a trial split that yields no entries, ends in the null
    // strategy.
    if (searchResult.isValid()) {
      applyLineSplit(strategyFactory, searchResult);
      List<SplitEntry> split =
              this.splitEntries(readResource, strategyFactory.build());
      if (!split.isEmpty()) {
        applyEncodingSplit(searchResult, strategyFactory, split, config, parseContext);
        return strategyFactory.build();
      }
    }
    return SplitStrategy.NULL_SPLIT_STRATEGY;
  }

  private List<SplitEntry> splitEntries(List<ContentEntry> readResource,
          SplitStrategy strategy) {
    // A collector walks the combined split result and gathers the individual split entries.
    ResultEntry buildResult = this.splitService.splitAll(readResource, strategy);
    EntryCollector resultEntryStore = this.newResultCollector();
    buildResult.accept(resultEntryStore);
    return resultEntryStore.getSplits();
  }

  private EntryCollector newResultCollector() {
    return new EntryCollector();
  }

  private void applyLineSplit(SplitStrategy.Factory strategyFactory,
          TaskDescriptor searchResult) {
    String groupName = searchResult.getName();
    // The analysis's active flag decides whether the named line split is enabled or disabled.
    if (searchResult.isActive()) {
      strategyFactory.lineSplit(groupName).enable();
    } else {
      strategyFactory.lineSplit(groupName).disable();
    }
  }

  private void applyEncodingSplit(TaskDescriptor searchResult,
          SplitStrategy.Factory strategyFactory, List<SplitEntry> split, FlaggedDescriptor config,
          DataSource parseContext) {
    DetectedPattern datePattern;
    // A date pattern found during the line-split analysis is reused; otherwise a date detector
    // runs over the trial split entries.
    if (searchResult.hasReadyTarget()) {
      datePattern = searchResult.getTarget();
    } else {
      datePattern = DateDetector.create(config, parseContext)
              .analyze(split);
    }
    // An invalid pattern leaves the strategy without date settings.
    if (datePattern.isValid()) {
      applyLocale(strategyFactory, datePattern);
    }
  }

  private void applyLocale(SplitStrategy.Factory strategyFactory,
          DetectedPattern datePattern) {
    Locale locale = datePattern.getLocale();
    // Stores the pattern's locale alongside its text on the factory.
    strategyFactory.datePattern(datePattern.getText()).setLocale(locale);
  }
}
