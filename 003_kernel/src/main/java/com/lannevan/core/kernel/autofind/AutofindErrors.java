/*
 * Turns an exception raised while examining a path into entries on an AutofindResult.
 * recordFailure fills in a default encoding and the null split strategy when they are missing,
 * then attaches a fresh result. recordFailureInto splits on FatalException: recoverable failures
 * get a readable problem message from problemMessageFor, and fatal ones are filed as processing
 * exceptions. Message texts come from the decoded messages table and are looked up by index.
 */
package com.lannevan.core.kernel.autofind;

import com.lannevan.core.api.CauseException;
import com.lannevan.core.api.FatalException;
import com.lannevan.core.api.TaggedException;
import com.lannevan.core.api.WrapperException;
import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.results.AutofindResult;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.kernel.charset.CharsetDetectionException;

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
        // The XOR key cycles through five values by character position, and XOR undoes itself.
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

  /**
   * Only FatalException and its subclasses count as unrecoverable.
   */
  public static boolean isRecoverable(Exception e) {
    return !(e instanceof FatalException);
  }

  private static String stripPath(String msg, FileSystemPath path) {
    if (msg.contains(path.getPath() + "")) {
      msg = msg.replace(path.getPath() + "", "").trim();
    }
    if (msg.contains(path.getPath())) {
      msg = msg.replace(path.getPath(), "").trim();
    }
    return msg;
  }

  private static String describeFailure(Exception e, FileSystemPath path) {
    String msg = e.getMessage();
    // An empty or missing message falls back to the message of the direct cause, one level deep
    // only.
    if (msg == null || msg.isEmpty()) {
      Throwable cause = e.getCause();
      if (cause != null) {
        msg = cause.getMessage();
      }
    }
    if (msg == null || msg.isEmpty()) {
      // With no message at either level, the simple class name fills the fallback template and no
      // path stripping happens.
      msg = String.format(messages[7], e.getClass().getSimpleName());
    } else {
      msg = stripPath(msg, path);
    }
    return msg;
  }

  public static String problemMessageFor(Exception e, FileSystemPath path) {
    String msg = null;
    // Fatal exceptions yield null; for the rest, the first matching instanceof branch wins.
    if (isRecoverable(e)) {
      if (e instanceof TaggedException) {
        msg = messages[2];
      } else if (e instanceof CharsetDetectionException) {
        msg = messages[3];
      } else if (e instanceof WrapperException) {
        if (e.getMessage() != null && e.getMessage().startsWith(messages[1])) {
          msg = messages[4];
        } else {
          msg = describeFailure(e, path);
        }
      } else if (e instanceof CauseException) {
        msg = describeFailure(e, path);
        if (msg.startsWith(messages[6])) {
          // replaceFirst reads the pattern as a regular expression and removes only its first
          // match.
          msg = msg.replaceFirst(messages[5], "").trim();
        }
      } else {
        msg = describeFailure(e, path);
      }
    }
    return msg;
  }

  public static void recordFailure(FileSystemPath path, Exception e) {
    // Defaults fill only missing values, so any encoding or strategy already detected is kept.
    if (path.getEncoding() == null) {
      path.setEncoding(messages[0]);
    }
    if (path.getStrategy() == null) {
      path.setStrategy(SplitStrategy.NULL_SPLIT_STRATEGY);
    }
    AutofindResult result = new AutofindResult();
    recordFailureInto(path, e, result);
    // The fresh result replaces whatever result the path held before.
    path.setAutofindResult(result);
  }

  public static void recordFailureInto(FileSystemPath autofindTarget, Exception e,
          AutofindResult result) {
    // Every exception is recorded here; fatal ones also go to processing exceptions, and the rest
    // get a problem message.
    result.putPathException(autofindTarget, e);
    if (isRecoverable(e)) {
      result.putPathProblem(autofindTarget, problemMessageFor(e, autofindTarget));
    } else {
      result.putPathProcessingException(autofindTarget, e);
    }
  }

}
