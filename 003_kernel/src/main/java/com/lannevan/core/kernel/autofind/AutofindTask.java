/*
 * Handles the single content entry loaded for one path. It caches the entry, runs encoding
 * detection and split-strategy selection through SplitRunner, resets the path's result, applies
 * the delimiter check and passes the path to the sink. On a load error it records the failure on
 * the path and still passes the path on.
 */
package com.lannevan.core.kernel.autofind;

import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.results.AutofindResult;
import com.lannevan.core.api.results.ContentCache;
import com.lannevan.core.api.util.ResultEntry;

public class AutofindTask extends OnceResultHandler {

  private final SplitRunner splitRunner;

  private final ValueLogger<FileSystemPath> sink;

  private final FileSystemPath request;

  private final ContentCache pathWriter;

  public AutofindTask(
          SplitRunner splitRunner,
          ValueLogger<FileSystemPath> sink,
          FileSystemPath request) {
    super(sink.getContext());
    this.splitRunner = splitRunner;
    this.sink = sink;
    this.request = request;
    this.pathWriter = new ContentCache(request);
  }

  @Override
  public void log(Severity level, String text) {
    this.sink.log(level, text);
  }

  @Override
  public void error(Exception e) {
    // The path reaches the sink on failure too, carrying the recorded error.
    AutofindErrors.recordFailure(request, e);
    this.sink.accept(this.request);
  }

  @Override
  public void flush() {
    this.sink.flush();
  }

  @Override
  public void close() {
    this.sink.close();
  }

  @Override
  protected void handle(ResultEntry t) {
    pathWriter.put(this.request, t);
    splitRunner.prepare(pathWriter, this.sink.getContext());
    // This must come before applyDelimiterLimit, which reads this result and writes to it.
    request.setAutofindResult(new AutofindResult());
    splitRunner.applyDelimiterLimit(this.request);
    this.sink.accept(this.request);
  }

}
