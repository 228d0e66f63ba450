/*
 * Contract for a described, serializable data source. Its uuid is the XML ID used for JAXB
 * references, while connection counts, comparison key and detection-related getters are left out
 * of XML binding.
 */
package com.lannevan.core.api.model;

import com.lannevan.core.api.detection.DetectionResult;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Optional;

import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlTransient;

public interface DataSource extends Describable, Serializable {

	@XmlID
	@Override public String getUuid();

	@XmlTransient public int getInitialConnectionCount();

	@XmlTransient public int getMaximalConnectionCount();

	@XmlTransient public DataSourceProvider getLogicallyEquivalentComparable() ;

	public DataSource deepCopy();

	Optional<Charset> getHostEncoding();

	DetectionResult getDetectionResult() ;

	public long getEffectiveDateDifference();

}
