package com.lannevan.core.kernel.autofind;

import com.lannevan.core.api.CorruptionException;
import com.lannevan.core.api.DecodingException;
import com.lannevan.core.api.FatalException;
import com.lannevan.core.api.ResourceException;
import com.lannevan.core.api.WrappedException;
import com.lannevan.core.api.autofind.AutofindResult;
import com.lannevan.core.api.source.AutofindReport;
import com.lannevan.core.api.strategy.SplitStrategy;

public class AutofindErrors {
  // @formatter:off
  private static final String[] messages = decode(
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    ""
  );
  // @formatter:on

  // Reverses the character masking applied to the message literals.
  private static String[] decode(String... masked) {
    String[] decoded = new String[masked.length];
    for (int index = 0; index < masked.length; index++) {
      char[] chars = masked[index].toCharArray();
      for (int position = 0; position < chars.length; position++) {
        int mask;
        switch (position % 5) {
          case 0:
            mask = 108;
            break;
          case 1:
            mask = 106;
            break;
          case 2:
            mask = 65;
            break;
          case 3:
            mask = 124;
            break;
          default:
            mask = 22;
            break;
        }
        chars[position] = (char) (chars[position] ^ mask);
      }
      decoded[index] = new String(chars).intern();
    }
    return decoded;
  }

  public static boolean isRecoverable(Exception e) {
    return !(e instanceof FatalException);
  }

  private static String stripPath(String msg, AutofindReport path) {
    if (msg.contains(path.getPath() + "")) {
      msg = msg.replace(path.getPath() + "", "").trim();
    }
    if (msg.contains(path.getPath())) {
      msg = msg.replace(path.getPath(), "").trim();
    }
    return msg;
  }

  private static String describeFailure(Exception e, AutofindReport path) {
    String msg = e.getMessage();
    if (msg == null || msg.isEmpty()) {
      Throwable cause = e.getCause();
      if (cause != null) {
        msg = cause.getMessage();
      }
    }
    if (msg == null || msg.isEmpty()) {
      msg = String.format(messages[7], e.getClass().getSimpleName());
    } else {
      msg = stripPath(msg, path);
    }
    return msg;
  }

  public static String problemMessageFor(Exception e, AutofindReport path) {
    String msg = null;
    if (isRecoverable(e)) {
      if (e instanceof CorruptionException) {
        msg = messages[2];
      } else if (e instanceof DecodingException) {
        msg = messages[3];
      } else if (e instanceof ResourceException) {
        if (e.getMessage() != null && e.getMessage().startsWith(messages[1])) {
          msg = messages[4];
        } else {
          msg = describeFailure(e, path);
        }
      } else if (e instanceof WrappedException) {
        msg = stripPath(((WrappedException) e).getDetail(), path);
        if (msg.startsWith(messages[6])) {
          msg = msg.replaceFirst(messages[5], "").trim();
        }
      } else {
        msg = describeFailure(e, path);
      }
    }
    return msg;
  }

  public static void recordFailure(AutofindReport path, Exception e) {
    if (path.getEncoding() == null) {
      path.setEncoding(messages[0]);
    }
    if (path.getStrategy() == null) {
      path.setStrategy(SplitStrategy.NULL_SPLIT_STRATEGY);
    }
    AutofindResult result = new AutofindResult();
    recordFailureInto(path, e, result);
    path.setAutofindResult(result);
  }

  public static void recordFailureInto(AutofindReport autofindTarget, Exception e,
          AutofindResult result) {
    result.putPathException(autofindTarget, e);
    if (isRecoverable(e)) {
      result.putPathProblem(autofindTarget, problemMessageFor(e, autofindTarget));
    } else {
      result.putPathProcessingException(autofindTarget, e);
    }
  }

}
