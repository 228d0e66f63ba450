package com.lannevan.core.api.model;

import java.nio.charset.Charset;
import java.util.Optional;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Base implementation for a {@link DataSource}.
 */
@SuppressWarnings("serial")
@XmlRootElement(name = "abstractDataSource")
@XmlAccessorType(XmlAccessType.NONE)
public abstract class AbstractDataSource implements DataSource {

    private static final long serialVersionUID = -1175844834413052008L;

    /** The unique id of this source. */
    @XmlAttribute
    @XmlID
    private final String uuid;

    public static int instanceCount;

    // for JAXB unmarshalling
    private AbstractDataSource() {
        this.uuid = "";
    }

    /**
     * Protected constructor.
     *
     * @param uuid the UUID
     */
    protected AbstractDataSource(final String uuid) {
        this.uuid = uuid;
    }

    /** {@inheritDoc} */
    @Override
    public String getUuid() {
        return this.uuid;
    }

    /**
     * Returns the data source host's default encoding. This implementation returns <code>Optional.empty()</code>.
     */
    @Override
    public Optional<Charset> getHostEncoding() {
        return Optional.empty();
    }

    @Override
    public int hashCode() {
        return this.uuid.hashCode();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AbstractDataSource that = (AbstractDataSource) o;

        return this.uuid.equals(that.uuid);

    }
}
