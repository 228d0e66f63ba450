/*
 * Collects the outcome of an autofind request over one or more files: flags for encoding,
 * entry-delimiter and date-format mismatches, lists of paths that differed, and per-path
 * exceptions and problem texts. Callers fill it through the setters and put methods, then read
 * derived answers such as whether a common encoding or strategy was found. Because the accessor
 * type is NONE, only the four fields marked with XmlElement are bound to XML, and the lists and
 * maps are left out. Getters return read-only views, and clone copies every collection so the copy
 * can change on its own.
 */
package com.lannevan.core.api.results;

import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.util.BinaryPayload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Results of autofind request.
 * 
 * 
 */
@XmlRootElement(name = "autofindResult")
@XmlAccessorType(XmlAccessType.NONE)
public class AutofindResult implements Serializable, Cloneable {
	private static final long serialVersionUID = -4533353596710366735L;

	@XmlElement(name = "encodingMismatch")
	private boolean encodingMismatch = false;

	@XmlElement(name = "strategyEntryDelimiterMismatch")
	private boolean strategyEntryDelimiterMismatch = false;

	@XmlElement(name = "strategyDateFormatMismatch")
	private boolean strategyDateFormatMismatch = false;

	/**
	 * Not marked with XmlElement, so it is left out of XML output, and neither
	 * isDetectedCommonStrategy nor isStrategyMismatch reads it.
	 */
	private boolean entryDelimiterTooLong = false;

	/**
	 * isPathCoversMultipleFiles tests only this list, so an empty list means the request is
	 * treated as covering a single file.
	 */
	private List<FileSystemPath> analyzedPathsOfMultipleFiles = new ArrayList<>();

	private List<FileSystemPath> pathsWithDifferentEncodings = new ArrayList<>();

	private List<FileSystemPath> pathsWithDifferentEntryDelimiter = new ArrayList<>();

	private List<FileSystemPath> pathsWithDifferentDateFormat = new ArrayList<>();

	/**
	 * Filled only by putPathException and its setter; putPathProcessingException writes to the
	 * separate map below, so the two maps can hold different exceptions for the same path.
	 */
	private Map<FileSystemPath, Exception> pathsAllExceptions = new HashMap<>();

	private Map<FileSystemPath, Exception> pathsProcessingExceptions = new HashMap<>();

	/**
	 * Keyed by path, so a second problem recorded for the same path replaces the earlier text.
	 */
	private Map<FileSystemPath, String> pathsProblemsMap = new HashMap<>();

	@XmlElement(name = "pathsProblems")
	private boolean pathsProblems = false;

	public AutofindResult() {
		int flag = instanceCount;
		// bumps the shared counter when this one is set
		if (flag != 0) {
			BinaryPayload.counter++;
		}
	}

	/**
	 * @return true if the request addressed multiple files.
	 */
	public boolean isPathCoversMultipleFiles() {
		// One listed path is enough: with a single entry this returns true, and with none it
		// returns false.
		return !analyzedPathsOfMultipleFiles.isEmpty();
	}

	/**
	 * @return true if no mismatch detected in encodings among analyzed files. 
	 */
	public boolean isDetectedCommonEncoding() {
		// The inverse of encodingMismatch, so a fresh instance reports a common encoding until the
		// flag is set.
		return encodingMismatch ? false : true;
	}

	/**
	 * @return true if no mismatch detected either among entry delimiters or date formats among analyzed files. 
	 */
	public boolean isDetectedCommonStrategy() {
		// The exact negation of isStrategyMismatch: with a delimiter mismatch of true and a
		// date-format mismatch of false, this returns false.
		return strategyEntryDelimiterMismatch || strategyDateFormatMismatch ? false : true;
	}

	/**
	 * @return true if one of mismatch (entry delimiter|date format) detected among analyzed files.
	 */
	public boolean isStrategyMismatch() {
		return strategyEntryDelimiterMismatch || strategyDateFormatMismatch;
	}

	/**
	 * @return true if problems detected while dealing with paths analyzed.
	 */
	public boolean hasPathsProblems() {
		return pathsProblems;
	}

	/**
	 * Associates problem with path.
	 * @param path the path caused the problem
	 * @param problem brief description of problem occurred
	 */
	public void putPathProblem(FileSystemPath path, String problem) {
		pathsProblemsMap.put(path, problem);
		// Set together with the map entry so hasPathsProblems reports any recorded problem; no
		// method resets it, so once true it stays true for this object and its clones.
		pathsProblems = true;
	}

	/**
	 * @param path the path caused the problem
	 * @param exception error occurred during processing of given path
	 */
	public void putPathProcessingException(FileSystemPath path, Exception exception) {
		pathsProcessingExceptions.put(path, exception);
	}

	/**
	 * @param path the path caused the problem
	 * @param exception error occurred at given path
	 */
	public void putPathException(FileSystemPath path, Exception exception) {
		pathsAllExceptions.put(path, exception);
	}

	/**
	 * Creates clone with ListS, Maps copied as well.
	 * Does not clone FileSystemPath instances.
	 * 
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public AutofindResult clone() {
		try {
			// super.clone copies fields shallowly, so without the steps below the clone and the
			// original would share the same lists and maps. A collection set to null through a
			// setter is skipped and stays null in the clone. Example: after cloning,
			// putPathProblem on the clone adds to its own map and leaves the original's map
			// unchanged.
			final AutofindResult f = (AutofindResult) super.clone();
			if (this.analyzedPathsOfMultipleFiles != null) {
				final List vv = this.analyzedPathsOfMultipleFiles;
				f.analyzedPathsOfMultipleFiles = new ArrayList(vv);
			}
			if (this.pathsWithDifferentEncodings != null) {
				final List vv = this.pathsWithDifferentEncodings;
				f.pathsWithDifferentEncodings = new ArrayList(vv);
			}
			if (this.pathsWithDifferentEntryDelimiter != null) {
				final List vv = this.pathsWithDifferentEntryDelimiter;
				f.pathsWithDifferentEntryDelimiter = new ArrayList(vv);
			}
			if (this.pathsWithDifferentDateFormat != null) {
				final List vv = this.pathsWithDifferentDateFormat;
				f.pathsWithDifferentDateFormat = new ArrayList(vv);
			}
			if (this.pathsAllExceptions != null) {
				final Map vv = this.pathsAllExceptions;
				f.pathsAllExceptions = new HashMap(vv);
			}
			if (this.pathsProcessingExceptions != null) {
				final Map vv = this.pathsProcessingExceptions;
				f.pathsProcessingExceptions = new HashMap(vv);
			}
			if (this.pathsProblemsMap != null) {
				final Map vv = this.pathsProblemsMap;
				f.pathsProblemsMap = new HashMap(vv);
			}
			return f;
		} catch (final CloneNotSupportedException xx) {
			// The class implements Cloneable and extends Object directly, so this exception is not
			// expected here; wrapping it only keeps clone free of a checked exception.
			throw new RuntimeException(xx.getMessage(), xx);
		}
	}

	public boolean isEncodingMismatch() {
		return encodingMismatch;
	}

	public void setEncodingMismatch(boolean encodingMismatch) {
		this.encodingMismatch = encodingMismatch;
	}

	public boolean isStrategyEntryDelimiterMismatch() {
		return strategyEntryDelimiterMismatch;
	}

	public void setStrategyEntryDelimiterMismatch(boolean strategyEntryDelimiterMismatch) {
		this.strategyEntryDelimiterMismatch = strategyEntryDelimiterMismatch;
	}

	public boolean isStrategyDateFormatMismatch() {
		return strategyDateFormatMismatch;
	}

	public void setStrategyDateFormatMismatch(boolean strategyDateFormatMismatch) {
		this.strategyDateFormatMismatch = strategyDateFormatMismatch;
	}

	public List<FileSystemPath> getAnalyzedPathsOfMultipleFiles() {
		// The view is backed by the stored list, so later changes to that list show through it.
		return Collections.unmodifiableList(analyzedPathsOfMultipleFiles);
	}

	public void setAnalyzedPathsOfMultipleFiles(List<FileSystemPath> analyzedPathsOfMultipleFiles) {
		// Stores the given list itself, not a copy; changes the caller makes to it afterwards are
		// seen by this object and by its getter.
		this.analyzedPathsOfMultipleFiles = analyzedPathsOfMultipleFiles;
	}

	public List<FileSystemPath> getPathsWithDifferentEncodings() {
		return Collections.unmodifiableList(pathsWithDifferentEncodings);
	}

	public void setPathsWithDifferentEncodings(List<FileSystemPath> pathsWithDifferentEncodings) {
		this.pathsWithDifferentEncodings = pathsWithDifferentEncodings;
	}

	public List<FileSystemPath> getPathsWithDifferentEntryDelimiter() {
		return Collections.unmodifiableList(pathsWithDifferentEntryDelimiter);
	}

	public void setPathsWithDifferentEntryDelimiter(List<FileSystemPath> pathsWithDifferentEntryDelimiter) {
		this.pathsWithDifferentEntryDelimiter = pathsWithDifferentEntryDelimiter;
	}

	public List<FileSystemPath> getPathsWithDifferentDateFormat() {
		return Collections.unmodifiableList(pathsWithDifferentDateFormat);
	}

	public void setPathsWithDifferentDateFormat(List<FileSystemPath> pathsWithDifferentDateFormat) {
		this.pathsWithDifferentDateFormat = pathsWithDifferentDateFormat;
	}

	public Map<FileSystemPath, Exception> getPathsAllExceptions() {
		return Collections.unmodifiableMap(pathsAllExceptions);
	}

	public void setPathsAllExceptions(Map<FileSystemPath, Exception> pathsAllExceptions) {
		this.pathsAllExceptions = pathsAllExceptions;
	}

	public Map<FileSystemPath, Exception> getPathsProcessingExceptions() {
		return Collections.unmodifiableMap(pathsProcessingExceptions);
	}

	public Map<FileSystemPath, String> getPathsProblemsMap() {
		return Collections.unmodifiableMap(pathsProblemsMap);
	}

	public boolean isEntryDelimiterTooLong() {
		return entryDelimiterTooLong;
	}

	public void setEntryDelimiterTooLong(boolean entryDelimiterTooLong) {
		this.entryDelimiterTooLong = entryDelimiterTooLong;
	}

	static public int instanceCount = 0;
}
