/*
 * Contract for a path inside a data source. It carries split strategy, encoding, autofind result,
 * enabled flag and file-kind flags, with clone, shallow-clone and duplicate variants. accept hands
 * the visitor a concrete FileSystemPath, so callers holding only this interface can still reach
 * the concrete type.
 */
package com.lannevan.core.api.model;

import com.lannevan.core.api.results.AutofindResult;
import com.lannevan.core.api.split.SplitStrategy;

import java.io.Serializable;

public interface FileSystemPath2 extends Describable, Serializable, Cloneable {

	SplitStrategy getStrategy();

	DataSource getDataSource();

	String getDataSourceDescription();

	String getPath();

	String getEncoding();

	AutofindResult getAutofindResult();

	boolean isEnabled();

	boolean containsLink();

	boolean isFile();

	boolean isDirectory();

	boolean isSymlink();

	boolean isSocket();

	boolean isDevice();

	boolean isReadable();

	boolean containsWildcard();

	FileSystemPath2 clone();
	FileSystemPath shallowClone();
	FileSystemPath shallowClone(String path);

	FileSystemPath2 duplicate();

	void setStrategy(SplitStrategy strategy);

	void setDescription(String description);

	void setEncoding(String encoding);

	void setAutofindResult(AutofindResult autofindResult);

	void setEnabled(boolean enabled);

	void accept(FileSystemPathVisitor visitor);
}
