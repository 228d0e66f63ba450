package com.lannevan.core.kernel.loglevel;

/**
 * States of the word scanner in {@link PatternLogLevelIdentifier#findLevel(String)}.
 */
enum CharMatchState
{
    /**
     * The last character seen is not a letter or digit, i.e. the scanner is between words.
     */
    NON_ALPHANUMERIC_CHAR_SPOTTED,

    /**
     * Inside a word whose first character starts at least one level pattern.
     */
    FIRST_ALPHANUMERIC_CHAR_MATCHED,

    /**
     * Inside a word whose first character starts no level pattern.
     */
    FIRST_ALPHANUMERIC_CHAR_NOT_MATCHED
}
