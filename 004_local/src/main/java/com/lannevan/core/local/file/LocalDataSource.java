/*
 * Models the local host as a single data source whose connection limit is the number of worker
 * threads allowed locally. One shared instance is created at class load and returned by both
 * getInstance and deepCopy, so every caller sees the same mutable limit. The limit starts at the
 * upper bound of 10, can be changed or reset, and is serialized as an XML attribute. The
 * comparable it produces captures the limit at the moment of the call.
 */
package com.lannevan.core.local.file;

import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.model.AbstractDataSource;
import com.lannevan.core.api.model.DataSource;
import com.lannevan.core.api.model.DataSourceProvider;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Represents local host and the local disk storage.
 *
 */
@XmlRootElement
public final class LocalDataSource extends AbstractDataSource {
    private static final long serialVersionUID = 9068848647886817603L;
    public static final String UUID = decode("");
    public static final int LOWER_LOCAL_HOST_LOAD_LIMIT = 1;
    public static final int UPPER_LOCAL_HOST_LOAD_LIMIT = 10;

    /**
     * Declared before INSTANCE so the static initializer fills it before the constructor reads
     * entry 0.
     */
    private static final String[] stringTable =
            new String[]{decode(""),
                    decode(""),
                 decode("")};

    private static final LocalDataSource INSTANCE = new LocalDataSource();

    @XmlAttribute
    private int maximalThreadCount;

    public static boolean countingEnabled = false;

    // singleton
    private LocalDataSource() {
        super(stringTable[0]);
        this.maximalThreadCount = UPPER_LOCAL_HOST_LOAD_LIMIT;
    }

    public static LocalDataSource getInstance() {
        return INSTANCE;
    }

    @Override
    public String getUuid() {
        return stringTable[1];
    }

    @Override
    public String toString() {
        return stringTable[2];
    }

    @Override
    public String getDescription() {
        return toString();
    }

    @Override
    @XmlTransient
    public int getInitialConnectionCount() {
        return maximalThreadCount;
    }

    @Override
    public int getMaximalConnectionCount() {
        return maximalThreadCount;
    }

    public void setMaximalConnectionCount(int maximalConnectionCount) {
        this.maximalThreadCount = maximalConnectionCount;
    }

    public void resetMaximalConnectionCount() {
        this.maximalThreadCount = UPPER_LOCAL_HOST_LOAD_LIMIT;
    }

    @Override
    @XmlTransient
    public DataSourceProvider getLogicallyEquivalentComparable() {
        // The count is copied now, so later changes to the limit do not affect this object. With
        // the limit at 10 the comparable hashes to 10; after setMaximalConnectionCount(4), a new
        // one hashes to 4 and is not equal to the first.
        return new LocalDataSourceComparable(this, getMaximalConnectionCount());
    }

    @Override
    public LocalDataSource deepCopy() {
        // Returns the singleton rather than a copy, so changes made through the result reach every
        // user.
        return INSTANCE;
    }

    @Override
    public DetectionResult getDetectionResult() {
        return null;
    }

    @Override
    public long getEffectiveDateDifference() {
        return 0L;
    }

    // XOR-decodes an encrypted string literal
    private static String decode(String value) {
        // XORs each character with one of five keys picked by index modulo 5 and interns the
        // result.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Equality and hashing depend only on the snapshotted count, not on the data source reference.
     */
    private static class LocalDataSourceComparable implements DataSourceProvider {
        private final LocalDataSource dataSource;
        private final int connectionCount;

        private LocalDataSourceComparable(LocalDataSource dataSource, int connectionCount) {
            this.dataSource = dataSource;
            this.connectionCount = connectionCount;
        }

        @Override
        public DataSource getDataSource() {
            return dataSource;
        }

        @Override
        public int hashCode() {
            return connectionCount;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if ((obj == null) || (getClass() != obj.getClass())) {
                return false;
            }

            LocalDataSourceComparable comparable = (LocalDataSourceComparable) obj;

            // Two comparables with equal counts are equal even if they were built at different
            // times, which matches hashCode returning the count.
            if (connectionCount != comparable.connectionCount) {
                return false;
            }

            return true;
        }
    }

}
