/*
 * Leaf of the log level tree: one text that marks a log level, plus a link to its owning type.
 */
package com.lannevan.core.api.m.a;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A pattern is textual representation of a log level type. Examples are: WARN
 * WARNING SEVERE, etc.
 * 
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class LogLevelPattern implements ChildNode<LogLevelType> {
    @XmlElement
    private String text = "";
    /**
     * Not annotated, so under XmlAccessType.NONE it is left out of XML and must be set again after
     * loading.
     */
    private LogLevelType parent;

    public LogLevelPattern() {
    }

    public LogLevelPattern(final String text) {
        this.text = text;
    }

    @Override
    public LogLevelType getParent() {
        return parent;
    }

    @Override
    public void setParent(LogLevelType parent) {
        this.parent = parent;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public LogLevelPattern deepCopy() {
        // The copy points at the same parent as the source until it is given another.
        final LogLevelPattern result = new LogLevelPattern();
        result.setText(text);
        result.setParent(parent);
        return result;
    }

    @Override
    public String getPath() {
        // Requires a parent to be set. The path is the parent's path, a slash, then the text.
        return parent.getPath() + "/" + text;
    }

    @Override
    public String toString() {
        return text;
    }
}
