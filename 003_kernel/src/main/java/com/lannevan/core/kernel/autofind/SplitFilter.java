/*
 * Base for analyzers that turn a list of entries into a result that can report whether it is
 * valid, with helpers that drop blank entries.
 */
package com.lannevan.core.kernel.autofind;

import com.lannevan.core.api.util.ResultEntry;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class SplitFilter<Result extends Validatable> {

  public abstract Result analyze(List<? extends ResultEntry> readResource);

  protected List<? extends ResultEntry> keepNonBlank(
          List<? extends ResultEntry> readResource) {
    List<ResultEntry> filteredContents = new ArrayList<>();
    for (ResultEntry content : readResource) {
      // isNotBlank drops entries whose text is null, empty or whitespace only; order is kept and a
      // new list is returned.
      if (StringUtils.isNotBlank(content.getText())) {
        filteredContents.add(content);
      }
    }
    return filteredContents;
  }


  protected List<? extends ResultEntry> keepNonBlankEntries(
          List<? extends ResultEntry> readResource) {
    List<ResultEntry> filteredContents = new ArrayList<>();
    for (ResultEntry content : readResource) {
      // Same filter rule; the input list is left unchanged.
      if (StringUtils.isNotBlank(content.getText())) {
        filteredContents.add(content);
      }
    }
    return filteredContents;
  }
}
