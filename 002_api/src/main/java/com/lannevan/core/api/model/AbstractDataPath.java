/*
 * Base class for data path models that JAXB can map to XML. Each holds a split strategy, an
 * autofind result, an encoding, a description, an enabled flag and a uuid that serves as its
 * identity. Every instance receives a random uuid at construction, and equals and hashCode compare
 * only that uuid. clone replaces the strategy and autofind result with copies, and duplicate
 * builds on clone to produce a copy with a new uuid.
 */
package com.lannevan.core.api.model;

import com.lannevan.core.api.results.AutofindResult;
import com.lannevan.core.api.split.SplitStrategy;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("serial")
@XmlRootElement(name = "abstractDataPath")
@XmlAccessorType(XmlAccessType.NONE)
public abstract class AbstractDataPath implements FileSystemPath2 {

    private static final long serialVersionUID = -7859226372856126082L;

    public static final String DEFAULT_ENCODING = deobfuscate("");

    @XmlElement(name = "strategy")
    protected SplitStrategy strategy;

    @XmlElement(name = "autofindResult")
    protected AutofindResult autofindResult = new AutofindResult();

    @XmlElement(name = "encoding")
    protected String encoding = defaultEncodingKey;

    @XmlID
    @XmlAttribute
    protected String uuid;

    /** The description of this data path. */
    @XmlElement(name = "description")
    protected String description;

    @XmlAttribute(name = "enabled")
    protected boolean enabled = true;

    public static boolean verbose;
    private static final String defaultEncodingKey = deobfuscate("");

    /**
     * Protected constructor, automatically sets a unique id.
     */
    protected AbstractDataPath() {
        // JAXB-created instances also get a random uuid here, which a uuid attribute read from XML
        // then overwrites.
        this.uuid = UUID.randomUUID().toString();
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String deobfuscate(final String value) {
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public SplitStrategy getStrategy() {
        return this.strategy;
    }

    @Override
    public void setStrategy(final SplitStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public AutofindResult getAutofindResult() {
        return this.autofindResult;
    }

    @Override
    public void setAutofindResult(final AutofindResult autofindResult) {
        this.autofindResult = autofindResult;
    }

    @Override
    public String getEncoding() {
        return this.encoding;
    }

    @Override
    public void setEncoding(final String encoding) {
        this.encoding = encoding;
    }

    @Override
    public String getUuid() {
        return this.uuid;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public void setDescription(final String description) {
        this.description = description;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean containsLink() {
        // Returns false for every data path unless a subclass overrides it.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FileSystemPath2 duplicate() {
        final AbstractDataPath toClone = clone();
        // Without a new uuid the copy would be equal to its source, since equals and hashCode use
        // only the uuid.
        toClone.uuid = UUID.randomUUID().toString();
        return toClone;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rather than a class check lets instances of two different subclasses compare
        // equal when their uuids match.
        if (!(o instanceof AbstractDataPath)) {
            return false;
        }
        final AbstractDataPath toCompare = (AbstractDataPath) o;
        return StringUtils.equals(getUuid(), toCompare.getUuid());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Yields 31 plus the uuid's hash, or 31 for a null uuid. This matches equals, which treats
        // two null uuids as equal through StringUtils.equals.
        return 31 * 1 + (getUuid() == null ? 0 : getUuid().hashCode());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AbstractDataPath clone() {
        final AbstractDataPath c;
        try {
            // The field copy from super.clone is shallow. The strategy is then rebuilt through its
            // factory and the autofind result cloned, so the copy does not hold the same strategy
            // or autofindResult object as the source.
            c = (AbstractDataPath) super.clone();
            if (this.strategy != null) {
                c.setStrategy(SplitStrategy.factory()
                        .from(this.strategy)
                        .build());
            }
            if (this.autofindResult != null) {
                c.setAutofindResult(this.autofindResult.clone());
            }
        } catch (final CloneNotSupportedException e) {
            // Thrown when the runtime class is not Cloneable. It is rethrown unchecked, keeping
            // its message and cause.
            throw new RuntimeException(e.getMessage(), e);
        }
        return c;
    }
}
