package com.lannevan.core.kernel.autofind;

import com.lannevan.core.api.autofind.AutofindResult;
import com.lannevan.core.api.autofind.PathWriter;
import com.lannevan.core.api.source.AutofindReport;
import com.lannevan.core.api.entry.ResultEntry;
import com.lannevan.core.api.entry.store.Level;
import com.lannevan.core.api.entry.store.ResultEntryStore;

public class AutofindTask extends OnceResultHandler {

  private final SplitRunner splitRunner;

  private final ResultEntryStore<AutofindReport> sink;

  private final AutofindReport request;

  private final PathWriter pathWriter;

  public AutofindTask(
          SplitRunner splitRunner,
          ResultEntryStore<AutofindReport> sink,
          AutofindReport request) {
    super(sink.getConfig());
    this.splitRunner = splitRunner;
    this.sink = sink;
    this.request = request;
    this.pathWriter = new PathWriter(request);
  }

  @Override
  public void log(Level level, String text) {
    this.sink.log(level, text);
  }

  @Override
  public void fail(Exception e) {
    AutofindErrors.recordFailure(request, e);
    this.sink.add(this.request);
  }

  @Override
  public void start() {
    this.sink.start();
  }

  @Override
  public void finish() {
    this.sink.finish();
  }

  @Override
  protected void handle(ResultEntry t) {
    pathWriter.write(this.request, t);
    splitRunner.prepare(pathWriter, this.sink.getConfig());
    request.setAutofindResult(new AutofindResult());
    splitRunner.applyDelimiterLimit(this.request);
    this.sink.add(this.request);
  }

}
