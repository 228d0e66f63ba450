/*
 * Keeps a named node under a LogLevelCategory parent, with an image string and an ordered list of
 * LogLevelPattern children, and binds only its annotated image and patterns fields to XML through
 * JAXB. Every child operation works on the patterns list, and add, getPatterns and getChildAt
 * point each pattern's parent at this node, so parent links missing after unmarshalling come back
 * as soon as the children are read. deepCopy rebuilds the node and copies each pattern through its
 * own deepCopy.
 */
package com.lannevan.core.api.m.a;

import com.lannevan.core.api.util.BinaryPayload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class LogLevelType
    extends AbstractLogLevelConfigParentNode<LogLevelCategory, LogLevelPattern>
{
    public static final String         LOG_LEVEL_NAME_NOT_PRESENT;
    /**
     * Resolved once at class load; setName refuses a name equal to the first entry and uses the
     * second as the exception message.
     */
    private static final String[]      labels;
    static
    {
        LOG_LEVEL_NAME_NOT_PRESENT = decode("");
        labels = new String[] { decode(""), decode("") };
    }
    @XmlElement
    private String                     image;

    @XmlElement
    private List<LogLevelPattern>      patterns                   = new ArrayList<>();

    /**
     * JAXB needs this no-argument constructor; patterns starts as an empty list.
     */
    public LogLevelType()
    {
    }

    /**
     * Keeps the given list itself, not a copy, and does not set the patterns' parents; that
     * happens later, in getPatterns or getChildAt.
     */
    public LogLevelType(final String name, final LogLevelCategory parent, final String image,
        final List<LogLevelPattern> patterns)
    {
        super(name, parent);
        this.image = image;
        this.patterns = patterns;
    }

    // strings are stored XOR-masked and unmasked on class load
    private static String decode(final String encoded)
    {
        // The mask is picked by position modulo 5, so the same five masks repeat along the string;
        // interning lets equal results share one instance.
        final char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++)
        {
            final int mask;
            switch (pos % 5)
            {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 46;
                    break;
                case 3:
                    mask = 94;
                    break;
                default:
                    mask = 71;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        return new String(chars).intern();
    }

    @Override
    public void setName(final String name)
    {
        if (labels[0].equals(name))
        {
            throw new IllegalArgumentException(labels[1]);
        }
        super.setName(name);
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(final String image)
    {
        this.image = image;
    }

    @Override
    public void add(final LogLevelPattern pattern)
    {
        pattern.setParent(this);
        patterns.add(pattern);
    }

    @Override
    public void remove(final LogLevelPattern pattern)
    {
        // Only the list entry is removed; the removed pattern still names this node as its parent.
        patterns.remove(pattern);
    }

    @Override
    public void moveBy(final LogLevelPattern pattern, final int delta)
    {
        // ParentNode.moveChild reinserts the pattern at its old index plus delta.
        moveChild(patterns, pattern, delta);
    }

    public List<LogLevelPattern> getPatterns()
    {
        // Relinks every parent, then returns the live list, so edits made through the returned
        // list change this node directly.
        patterns.stream().forEach(pattern -> pattern.setParent(this));
        return patterns;
    }

    public List<String> getPatternStrings()
    {
        return getPatterns().stream().map(LogLevelPattern::getText).collect(Collectors.toList());
    }

    @Override
    public int getChildCount()
    {
        return patterns.size();
    }

    @Override
    public int indexOf(final LogLevelPattern pattern)
    {
        return patterns.indexOf(pattern);
    }

    @Override
    public LogLevelPattern getChildAt(final int pos)
    {
        final LogLevelPattern child = patterns.get(pos);
        child.setParent(this);
        return child;
    }

    @Override
    public LogLevelType deepCopy()
    {
        final boolean flag = AbstractLogLevelConfigParentNode.verbose;
        final LogLevelType copy = new LogLevelType();
        // Goes through the overridden setName, so the reserved-name check applies to the copy too;
        // the parent is shared with the original, not copied.
        copy.setName(getName());
        copy.setParent(getParent());
        copy.setImage(image);
        final Iterator<LogLevelPattern> iterator = patterns.iterator();
        // while the flag is set, the first child is taken without a hasNext() check
        boolean checkNext = true;
        if (flag)
        {
            BinaryPayload.verboseCount++;
            checkNext = false;
        }
        while (!checkNext || iterator.hasNext())
        {
            // add links each copied pattern to the new node and leaves the original patterns'
            // parents untouched.
            copy.add(iterator.next().deepCopy());
            checkNext = true;
        }
        return copy;
    }
}
