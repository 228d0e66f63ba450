package com.lannevan.core.api.h;

import javax.xml.bind.annotation.XmlEnum;

/**
 * Logical operation used by a {@link GroupingFilter} to combine its operands
 */
@XmlEnum
public enum Operation {

    /**
     * A result matches if it matches all operands
     */
    AND,

    /**
     * A result matches if it matches at least one operand
     */
    OR
}
