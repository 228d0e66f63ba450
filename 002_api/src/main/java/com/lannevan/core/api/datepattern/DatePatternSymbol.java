package com.lannevan.core.api.datepattern;

/**
 * The keywords of a date pattern. The name of each constant is the keyword text itself, in the letters of
 * {@link java.text.SimpleDateFormat}; {@link DatePatternFormatBuilder} cuts a pattern into these keywords
 * (longest first) and literals.
 */
public enum DatePatternSymbol {

    /** Era designator. */
    G,

    /** Year, four digits. */
    yyyy,
    /** Year, two digits. */
    yy,
    /** Year. */
    y,

    /** Month, full name. */
    MMMM,
    /** Month, short name. */
    MMM,
    /** Month, two digits. */
    MM,
    /** Month. */
    M,

    /** Day in month, two digits. */
    dd,
    /** Day in month. */
    d,
    /** Day in year. */
    D,
    /** Day of week in month. */
    F,
    /** Week in year. */
    w,
    /** Week in month. */
    W,

    /** Day of week, full name. */
    EEEE,
    /** Day of week, short name. */
    EEE,
    /** Day of week, short name. */
    E,
    /** Day number of week (1 = Monday). */
    u,

    /** Am/pm marker. */
    aaa,
    /** Am/pm marker. */
    a,

    /** Hour in day (0-23), two digits. */
    HH,
    /** Hour in day (0-23). */
    H,
    /** Hour in day (1-24), two digits. */
    kk,
    /** Hour in day (1-24). */
    k,
    /** Hour in am/pm (0-11), two digits. */
    KK,
    /** Hour in am/pm (0-11). */
    K,
    /** Hour in am/pm (1-12), two digits. */
    hh,
    /** Hour in am/pm (1-12). */
    h,

    /** Minute, two digits. */
    mm,
    /** Minute. */
    m,

    /** Second, two digits. */
    ss,
    /** Second. */
    s,

    /** Millisecond, three digits. */
    SSS,
    /** Millisecond, two digits. */
    SS,
    /** Millisecond. */
    S,

    /** Time zone, general (name). */
    z,
    /** Time zone, RFC 822. {@link DatePatternFormatBuilder#normalize(String)} turns it into {@link #X}. */
    Z,
    /** Time zone, ISO 8601. */
    X,

    /**
     * Keyword of this project with no {@link java.text.SimpleDateFormat} letter; a keyword token that contains
     * it counts as containing it (see {@link DatePattern#hasTokenValue(String)}).
     */
    i
}
