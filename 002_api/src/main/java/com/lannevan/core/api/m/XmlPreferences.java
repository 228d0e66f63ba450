/*
 * Holds display options for XML content, namely syntax highlighting, pretty printing, entity
 * removal and indentation width, each bound by JAXB as its own element.
 */
package com.lannevan.core.api.m;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlPreferences {

    /**
     * All three switches start on, so a new instance applies every formatting step until a setter
     * turns one off.
     */
    @XmlElement
    private boolean highlightXmlSyntax = true;
    @XmlElement
    private boolean prettyPrintXml = true;
    @XmlElement
    private boolean removeXmlEntities = true;
    /**
     * Defaults to 4; setXmlIndentation stores any int, including zero or negative values, without
     * checking.
     */
    @XmlElement
    private int xmlIndentation = 4;

    public boolean isPrettyPrintXml() {
        return prettyPrintXml;
    }

    public void setPrettyPrintXml(boolean prettyPrintXml) {
        this.prettyPrintXml = prettyPrintXml;
    }

    public boolean isHighlightXmlSyntax() {
        return highlightXmlSyntax;
    }

    public void setHighlightXmlSyntax(boolean highlightXmlSyntax) {
        this.highlightXmlSyntax = highlightXmlSyntax;
    }

    public boolean isRemoveXmlEntities() {
        return removeXmlEntities;
    }

    public void setRemoveXmlEntities(boolean removeXmlEntities) {
        this.removeXmlEntities = removeXmlEntities;
    }

    public int getXmlIndentation() {
        return xmlIndentation;
    }

    public void setXmlIndentation(int xmlIndentation) {
        this.xmlIndentation = xmlIndentation;
    }

}
