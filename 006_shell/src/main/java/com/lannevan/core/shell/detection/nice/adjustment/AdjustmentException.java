package com.lannevan.core.shell.detection.nice.adjustment;

import com.lannevan.core.api.ApiException;

public class AdjustmentException extends ApiException {

    private static final long serialVersionUID = 1L;

    // Shared flag read and flipped by the checks in this package
    public static  boolean enabled = false;

    public AdjustmentException(String message) {
        super(message);
    }

}
