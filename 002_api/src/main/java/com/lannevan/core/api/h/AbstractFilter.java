/*
 * Base for filters that carry a string id and a one-time initialization flag. Subclasses call
 * ensureIsNotInitializedAndMarkAsInitialized from initialize and ensureIsInitialized before
 * matching, so initialize must run exactly once and before any matching. Equality and hash code
 * depend only on the concrete class and the id, and clone keeps both.
 */
package com.lannevan.core.api.h;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import org.apache.commons.lang3.StringUtils;

/**
 * Base class for filters that are identified by a unique id and have to be initialized exactly once
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class AbstractFilter implements Filter {

    /**
     * Each new instance gets a random UUID string; it is written as an XML attribute, and setId
     * may replace it, even with null.
     */
    @XmlAttribute
    private String id = UUID.randomUUID().toString();
    /**
     * Not annotated, so under XmlAccessType.NONE it is never serialized and every instance,
     * including an unmarshalled one, starts uninitialized.
     */
    private boolean initialized = false;

    protected AbstractFilter() {
    }

    protected void ensureIsInitialized() throws IllegalStateException{
        if (!initialized)
            throw new IllegalStateException(STRINGS[0]);
    }

    protected void ensureIsNotInitializedAndMarkAsInitialized() throws IllegalStateException{
        // A second initialize on the same instance fails here, so the flag can only go from false
        // to true.
        if (initialized)
            throw new IllegalStateException(STRINGS[1]);
        initialized = true;
    }

    @Override
    public AbstractFilter clone() {
        try {
            // Shallow copy: the clone keeps the same id and initialized flag, so it equals the
            // original, and cloning an initialized filter yields an initialized clone.
            return (AbstractFilter) super.clone();

        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so two different filter types with the same id are
        // never equal.
        if (o == null || getClass() != o.getClass()) return false;
        AbstractFilter that = (AbstractFilter) o;
        // StringUtils.equals treats two null ids as equal.
        return StringUtils.equals(this.id, that.id);
    }

    @Override
    public int hashCode() {
        // Hashes only the id to stay consistent with equals; a null id gives 31.
        return 31 * 1 + (id == null ? 0 : id.hashCode());
    }

    /***********************************************************
     *                         Constants
     ***********************************************************/

    // Strings are stored XOR-encoded and decoded when the class is loaded
    private static final String[] STRINGS = {decode(""), decode("")};

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
