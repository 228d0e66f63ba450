/*
 * Base for named configuration nodes that are both parents and children; only the name is bound by
 * JAXB, and the path of a node is built from its ancestors' paths.
 */
package com.lannevan.core.api.m.a;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Base of the named nodes of a log level configuration that hold children and belong to a parent.
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class AbstractLogLevelConfigParentNode<P extends ParentNode<?>, C extends TreeNode>
        implements ParentNode<C>, ChildNode<P> {
    public static boolean verbose;

    @XmlElement
    private String name = "";
    /**
     * Not bound to XML, so an unmarshalled node has no parent until setParent is called.
     */
    private P parent;

    protected AbstractLogLevelConfigParentNode() {
    }

    protected AbstractLogLevelConfigParentNode(final String name, final P parent) {
        this.name = name;
        this.parent = parent;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public P getParent() {
        return parent;
    }

    @Override
    public void setParent(final P parent) {
        this.parent = parent;
    }

    @Override
    public String getPath() {
        // Needs a parent: a parent whose path is /root and the name app give /root/app.
        return parent.getPath() + "/" + name;
    }

    @Override
    public String toString() {
        return name;
    }
}
