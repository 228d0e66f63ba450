/*
 * Root of a tree of categories, types and patterns. It holds a name, two pattern-matching flags
 * and a default marker, all bound to XML. Categories attached through add, or reached through
 * getCategory and getCategories, get their parent link set to this configuration, while getChildAt
 * returns the stored entry as is. The flattening helpers walk each category through getTypes.
 * deepCopy rebuilds the category list from copies of each category.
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
 * Becomes {@link com.lannevan.core.api.util.LogLevelMapping}.
 * 
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class LogLevelConfiguration implements ParentNode<LogLevelCategory> {
    @XmlElement
    private String name = "";
    @XmlElement
    private boolean allCharsPatternAllowed;
    /**
     * Defaults to true, while allCharsPatternAllowed and defaultConfig default to false.
     */
    @XmlElement
    private boolean patternsNonAlphanumDelimited = true;
    @XmlElement
    private boolean defaultConfig;
    @XmlElement(name = "logLevelCategory")
    private List<LogLevelCategory> categories = new ArrayList<>();

    public boolean isPatternsNonAlphanumericallyDelimited() {
        return patternsNonAlphanumDelimited;
    }

    public void setPatternsNonAlphanumericallyDelimited(boolean patternsNonAlphanumDelimited) {
        this.patternsNonAlphanumDelimited = patternsNonAlphanumDelimited;
    }

    public boolean isAllCharsPatternAllowed() {
        return allCharsPatternAllowed;
    }

    public void setAllCharsPatternAllowed(boolean allCharsPatternAllowed) {
        this.allCharsPatternAllowed = allCharsPatternAllowed;
    }

    public boolean isDefault() {
        return defaultConfig;
    }

    public void setDefault(boolean defaultConfig) {
        this.defaultConfig = defaultConfig;
    }

    public LogLevelCategory getCategory(String name) {
        // Linear search that returns the first category whose name equals the argument, or null
        // when none matches. The match has its parent re-linked before it is returned.
        for (final LogLevelCategory category : categories) {
            if (category.getName().equals(name)) {
                category.setParent(this);
                return category;
            }
        }
        return null;
    }

    public List<LogLevelCategory> getCategories() {
        categories.stream().forEach((category) -> {
            category.setParent(this);
        });
        return categories;
    }

    @Override
    public LogLevelCategory getChildAt(int index) {
        return categories.get(index);
    }

    @Override
    public int getChildCount() {
        return categories.size();
    }

    public boolean hasLogLevelCategories() {
        return !categories.isEmpty();
    }

    public void setCategories(List<LogLevelCategory> categories) {
        // A null argument empties the current list instead of storing null, so this setter never
        // leaves the field null.
        if (categories == null) {
            this.categories.clear();
            return;
        }
        this.categories = categories;
    }

    public List<LogLevelType> getLogLevelTypes() {
        // Calls getTypes on each category, so as a side effect every type's parent link is
        // refreshed. The result is a new list in category order, then type order.
        return categories.stream().flatMap((category) -> category.getTypes().stream()).collect(Collectors.toList());
    }

    public List<LogLevelPattern> getPatterns() {
        return categories.stream().flatMap((category) -> category.getTypes().stream())
                .flatMap((type) -> type.getPatterns().stream()).collect(Collectors.toList());
    }

    @Override
    public LogLevelConfiguration deepCopy() {
        // Copies the name and both flags but not the default marker, so the copy reports isDefault
        // as false. Categories are copied one by one and attached through add.
        final LogLevelConfiguration result = new LogLevelConfiguration();
        result.setName(getName());
        result.setPatternsNonAlphanumericallyDelimited(patternsNonAlphanumDelimited);
        result.setAllCharsPatternAllowed(allCharsPatternAllowed);
        for (final LogLevelCategory category : categories) {
            result.add(category.deepCopy());
        }
        return result;
    }

    @Override
    public String getPath() {
        // A configuration is the root of the path, so its path is just its name.
        return getName();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int indexOf(LogLevelCategory child) {
        return categories.indexOf(child);
    }

    @Override
    public void add(LogLevelCategory child) {
        child.setParent(this);
        categories.add(child);
    }

    @Override
    public void remove(LogLevelCategory child) {
        categories.remove(child);
    }

    @Override
    public void moveBy(LogLevelCategory child, int offset) {
        moveChild(categories, child, offset);
    }

    @Override
    public String toString() {
        return name;
    }
}
