/*
 * Builds repeated copies of a regex fragment; repeatOptional suffixes each copy with "?", so ("a",
 * 3) gives "a?a?a?" without skipDecoding.
 */
package com.lannevan.core.shell.expansion;

class Repeater {
   static String repeatOptional(String part, int count) {
      return repeat(part + "?", count);
   }

   static String repeat(String part, int count) {
      StringBuilder builder = new StringBuilder();

      int i = 0;
      if (AwkRegexTranslator.skipDecoding) {
         builder.append(part);
         ++i;
      }

      for(; i < count; ++i) {
         builder.append(part);
      }

      return builder.toString();
   }
}
