/*
 * Groups log level types inside a configuration. It keeps them in an ordered list with an optional
 * background color, and only the annotated fields are bound to XML. add links each type back to
 * this category. getTypes re-links every type, because a list loaded from XML or passed to
 * setTypes carries no parent links. Index lookup, moving and counting all work on that same list,
 * and getPatterns flattens the patterns of every type in list order.
 */
package com.lannevan.core.api.m.a;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Log level category is used to group similar log level types (e.g. info, config).
 * 
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class LogLevelCategory extends AbstractLogLevelConfigParentNode<LogLevelConfiguration, LogLevelType> {
    public static final String ERROR;
    public static final String WARN;
    public static final String OTHER;

    // the names are stored encoded and decoded once when the class is loaded
    static {
        ERROR = decode("");
        OTHER = decode("");
        WARN = decode("");
    }

    @XmlElement
    private String bgColor;
    @XmlElement(name = "logLevelType")
    private List<LogLevelType> types = new ArrayList<>();

    /**
     * Applies an XOR to each character with a key chosen by index modulo 5, so positions 0 and 5
     * share a key. The result is interned, so equal decoded texts share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(final String bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Returns the live list, so changes made to it alter this category directly.
     */
    public List<LogLevelType> getTypes() {
        types.stream().forEach((type) -> {
            type.setParent(this);
        });
        return types;
    }

    @Override
    public void add(LogLevelType type) {
        type.setParent(this);
        types.add(type);
    }

    @Override
    public void remove(LogLevelType child) {
        types.remove(child);
    }

    @Override
    public void moveBy(LogLevelType child, int offset) {
        // Hands the backing list itself to the shared moveChild helper, so the reordering happens
        // in place.
        moveChild(types, child, offset);
    }

    public boolean hasLogLevelTypes() {
        return !types.isEmpty();
    }

    @Override
    public int indexOf(LogLevelType logLevelType) {
        return types.indexOf(logLevelType);
    }

    @Override
    public LogLevelType getChildAt(int index) {
        return types.get(index);
    }

    @Override
    public int getChildCount() {
        return types.size();
    }

    public void setTypes(List<LogLevelType> types) {
        this.types = types;
    }

    public List<LogLevelPattern> getPatterns() {
        return types.stream().flatMap((type) -> type.getPatterns().stream()).collect(Collectors.toList());
    }

    @Override
    public LogLevelCategory deepCopy() {
        // The copy keeps the same parent reference as the source. Every type is copied and
        // attached to the new category through add, which points each copied type at the copy.
        final LogLevelCategory result = new LogLevelCategory();
        result.setName(getName());
        result.setParent(getParent());
        result.setBgColor(bgColor);
        for (final LogLevelType type : types) {
            result.add(type.deepCopy());
        }
        return result;
    }
}
