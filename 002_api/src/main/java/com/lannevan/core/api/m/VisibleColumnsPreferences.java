/*
 * Holds which result columns are hidden, as a string list plus separate switches for the path and
 * host columns, and whether columns are presorted; JAXB binds the fields directly.
 */
package com.lannevan.core.api.m;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class VisibleColumnsPreferences {

    /**
     * Returned and stored by reference, so a caller editing the list from getHiddenColumns changes
     * this model directly.
     */
    private List<String> hiddenColumns = new ArrayList<>();
    /**
     * Path and host columns start hidden; presorting starts off.
     */
    private boolean hidePathColumn = true;
    private boolean hideHostColumn = true;
    private boolean presortColumns = false;

    public List<String> getHiddenColumns() {
        return hiddenColumns;
    }

    public void setHiddenColumns(List<String> hiddenColumns) {
        this.hiddenColumns = hiddenColumns;
    }

    public boolean isHidePathColumn() {
        return hidePathColumn;
    }

    public void setHidePathColumn(boolean hidePathColumn) {
        this.hidePathColumn = hidePathColumn;
    }

    public boolean isHideHostColumn() {
        return hideHostColumn;
    }

    public void setHideHostColumn(boolean hideHostColumn) {
        this.hideHostColumn = hideHostColumn;
    }

    public boolean isPresortColumns() {
        return presortColumns;
    }

    public void setPresortColumns(boolean presortColumns) {
        this.presortColumns = presortColumns;
    }

}
