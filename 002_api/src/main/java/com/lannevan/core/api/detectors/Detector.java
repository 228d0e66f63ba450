/*
 * Declares no methods; each detector interface here extends it as a common supertype.
 */
package com.lannevan.core.api.detectors;

public interface Detector {

}
