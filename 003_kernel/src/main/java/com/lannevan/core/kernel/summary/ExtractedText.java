package com.lannevan.core.kernel.summary;

import com.lannevan.core.kernel.autofind.Validatable;

/**
 * Text extracted from analysed results
 */
public class ExtractedText implements Validatable, Comparable<ExtractedText> {

    /**
     * found is set only by markFound, independently of text. isValid reports found, not whether
     * text is present.
     */
    private boolean found;
    private String text;


    @Override
    public int compareTo(ExtractedText other) {
        // A null text sorts before any non-null text; two null texts compare equal.
        if (this.getText() != null && other.getText() != null) {
            return this.getText().compareTo(other.getText());
        } else if (this.getText() == null) {
            return other.getText() == null ? 0 : -1;
        } else {
            return 1;
        }
    }

    /**
     * Returns <code>true</code> if text has been extracted and <code>false</code> otherwise
     *
     * @return <code>true</code> if text has been extracted and <code>false</code> otherwise
     */
    @Override
    public boolean isValid() {
        return found;
    }

    /**
     * Returns <code>true</code> if text has not been extracted and <code>false</code> otherwise
     *
     * @return <code>true</code> if text has not been extracted and <code>false</code> otherwise
     */
    public boolean isMissing() {
        return !found;
    }

    public String getText() {
        return text;
    }

    protected ExtractedText markFound() {
        found = true;
        return this;
    }

    protected ExtractedText setText(String text) {
        this.text = text;
        return this;
    }
}
