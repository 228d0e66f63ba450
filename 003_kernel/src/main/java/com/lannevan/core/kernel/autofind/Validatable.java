package com.lannevan.core.kernel.autofind;

/**
 * Bound on SplitFilter result types, letting callers ask whether a result is valid.
 */
public interface Validatable {

  boolean isValid();

}
