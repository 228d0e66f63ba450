package com.lannevan.core.kernel.autofind;

import com.lannevan.core.api.autofind.AutofindResult;
import com.lannevan.core.api.autofind.PathWriter;
import com.lannevan.core.api.source.AutofindReport;
import com.lannevan.core.api.source.ParseHints;
import com.lannevan.core.api.source.TailTask;
import com.lannevan.core.api.scheduler.TaskScheduler;
import com.lannevan.core.api.config.Config;
import com.lannevan.core.api.entry.ContentEntry;
import com.lannevan.core.api.entry.ResultEntry;
import com.lannevan.core.api.entry.SplitEntry;
import com.lannevan.core.api.entry.store.ResultEntryStore;
import com.lannevan.core.api.entry.builder.ResultBuilder;
import com.lannevan.core.api.split.SplitService;
import com.lannevan.core.api.split.delimiter.DelimiterChecker;
import com.lannevan.core.api.strategy.SplitStrategy;
import com.lannevan.core.kernel.datepattern.DateDetector;
import com.lannevan.core.kernel.datepattern.DetectedPattern;
import com.lannevan.core.kernel.descriptor.LineSplitFinder;
import com.lannevan.core.kernel.descriptor.TaskDescriptor;

import java.util.List;
import java.util.Locale;

public class SplitRunner {
  private final SplitService splitService;
  private final DelimiterChecker resultFactory;

  public SplitRunner(SplitService splitService, DelimiterChecker resultFactory) {
    this.splitService = splitService;
    this.resultFactory = resultFactory;
  }

  public void start(TaskScheduler<TailTask, ResultEntry> scheduler,
          AutofindReport autofindReport, TailTask tailTask,
          ResultEntryStore<AutofindReport> resultEntryStore) {
    scheduler.submit(tailTask, 65536L,
            new AutofindTask(this, resultEntryStore, autofindReport));
  }

  public void applyDelimiterLimit(AutofindReport autofindReport) {
    if (resultFactory != null) {
      AutofindResult result = autofindReport.getAutofindResult();
      try {
        result.setEntryDelimiterTooLong(resultFactory.isDelimiterTooLong(autofindReport));
      } catch (Exception ex) {
        AutofindErrors.recordFailureInto(autofindReport, ex,
                autofindReport.getAutofindResult());
      }
    }
  }

  public void prepare(PathWriter pathWriter, Config config) {
    if (pathWriter.isEnabled() && config.isDetectionEnabled()) {
      new EncodingDetector().detect(pathWriter, config);
      applyStrategies(pathWriter, config, pathWriter.getReport().getDataSource());
    }
  }

  public void applyStrategies(PathWriter pathWriter, Config config,
          ParseHints parseContext) {
    for (AutofindReport autofindTarget : pathWriter.getReports()) {
      List<ContentEntry> readResource = pathWriter.contentsOf(autofindTarget);
      readResource.forEach(c -> c.setEncoding(autofindTarget.getEncoding()));
      autofindTarget
              .setStrategy(chooseStrategy(readResource, config, parseContext));
    }
  }

  public SplitStrategy chooseStrategy(List<ContentEntry> readResource, Config config,
          ParseHints parseContext) {
    // Note: set split strategy
    SplitStrategy.Factory strategyFactory = SplitStrategy.factory();
    // Note: line based splitter
    LineSplitFinder finder = new LineSplitFinder(config, parseContext);
    TaskDescriptor searchResult = finder.analyze(readResource);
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
    ResultEntry buildResult = this.splitService.split(readResource, strategy);
    ResultBuilder resultEntryStore = this.newResultCollector();
    buildResult.writeTo(resultEntryStore);
    return resultEntryStore.build();
  }

  private ResultBuilder newResultCollector() {
    return new ResultBuilder();
  }

  private void applyLineSplit(SplitStrategy.Factory strategyFactory,
          TaskDescriptor searchResult) {
    String groupName = searchResult.getName();
    if (searchResult.isActive()) {
      strategyFactory.lineSplit(groupName).enable();
    } else {
      strategyFactory.lineSplit(groupName).disable();
    }
  }

  private void applyEncodingSplit(TaskDescriptor searchResult,
          SplitStrategy.Factory strategyFactory, List<SplitEntry> split, Config config,
          ParseHints parseContext) {
    DetectedPattern dateAda;
    if (searchResult.hasReadyTarget()) {
      dateAda = searchResult.getTarget();
    } else {
      dateAda = DateDetector.create(config, parseContext)
              .analyze(split);
    }
    if (dateAda.isValid()) {
      applyLocale(strategyFactory, dateAda);
    }
  }

  private void applyLocale(SplitStrategy.Factory strategyFactory,
          DetectedPattern dateAda) {
    Locale locale = dateAda.getLocale();
    strategyFactory.datePattern(dateAda.getText()).setLocale(locale);
  }
}
