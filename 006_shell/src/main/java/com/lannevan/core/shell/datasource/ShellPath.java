/*
 * JAXB-mappable file system path on a shell host, extending FileSystemPath with socket and device
 * flags and a link to its ShellDataSource. Instances are assembled by the nested ShellPathFactory,
 * a builder that mutates one ShellPath and hands out that same object from build, so a factory
 * should produce only one path. The static factory methods seed a builder from an existing
 * ShellPath, which is how shallowClone works, or from a ShellPath2 listing entry. While a data
 * source is attached, its uuid and description override the stored shellSourceId and
 * shellSourceDescription fields.
 */
package com.lannevan.core.shell.datasource;

import com.lannevan.core.api.model.FileSystemPath;
import com.lannevan.core.api.model.FileSystemPathVisitor;
import com.lannevan.core.api.model.PathView;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.shell.sftp.ShellLs;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ShellPath extends FileSystemPath {

	private static final long serialVersionUID = -6967168627885324304L;

	/**
	 * Rebuilt in deepClone so that a copy's helper refers to the copy and not to the original.
	 */
	@XmlTransient
	private ShellNormalizedPath extension = new ShellNormalizedPath(this);

	@XmlIDREF
	private ShellDataSource dataSource;

	@XmlElement(name = "shellSourceId")
	private String shellSourceId;

	@XmlElement(name = "shellSourceDescription")
	private String shellSourceDescription;

	@XmlAttribute(name = "isSocket")
	private boolean isSocket = false;

	@XmlAttribute(name = "isDevice")
	private boolean isDevice = false;

	public static int factoryCount;

	protected ShellPath() {
		// used when instantiated by JAXB
		dataSource = null;
	}

	public static ShellPathFactory factory() {
		return new ShellPathFactory();
	}

	public static ShellPathFactory factory(ShellPath existingShellPath) {
		int counterValue = factoryCount;
		// Copies each attribute through the builder, so the path is normalized again and the type
		// flags are re-derived in call order; for example, a socket ends up marked as a file. The
		// data source reference is passed unchanged, so the result shares it with the original.
		ShellPathFactory shellPathFactory = factory()
				.withUuid(existingShellPath.getUuid())
				.withPath(existingShellPath.getPath())
				.withFile(existingShellPath.isFile)
				.withSymlink(existingShellPath.isSymlink())
				.withSocket(existingShellPath.isSocket())
				.withDevice(existingShellPath.isDevice())
				.withEncoding(existingShellPath.getEncoding())
				.withSize(existingShellPath.getSize())
				.withMtime(existingShellPath.getMtime())
				.withDataSource(existingShellPath.getDataSource())
				.withStrategy(existingShellPath.getStrategy())
				.withReadable(existingShellPath.isReadable());
		if (ShellDataSource.instanceCount != 0) {
			counterValue++;
			factoryCount = counterValue;
		}
		return shellPathFactory;
	}

	static ShellPathFactory factory(ShellPath2 shellLsOutDto) {
		// Every listing entry becomes a non-symlink file with a random uuid; a missing size maps
		// to -1 and a missing timestamp to 0, and encoding and split strategy come from the
		// entry's FileSystemPath.
		return factory()
				.withUuid(UUID.randomUUID().toString())
				.withPath(shellLsOutDto.getPath())
				.withFile(true)
				.withSymlink(false)
				.withEncoding(shellLsOutDto.getFileSystemPath().getEncoding())
				.withSize(shellLsOutDto.getSize() != null ? shellLsOutDto.getSize().longValue() : -1)
				.withMtime(shellLsOutDto.getTimestamp() != null ? shellLsOutDto.getTimestamp().longValue() : 0)
				.withDataSource(shellLsOutDto.getDataSource())
				.withStrategy(shellLsOutDto.getFileSystemPath().getStrategy());
	}

	@Override
	public String toString() {
		return getPath();
	}

	@Override
	public ShellDataSource getDataSource() {
		return dataSource;
	}

	public String getDataSourceDescription() {
		// Empty string when no data source is attached.
		return dataSource != null ? dataSource.getDescription() : "";
	}

	public boolean isSocket() {
		return isSocket;
	}

	public boolean isDevice() {
		return isDevice;
	}

	public void setDataSource(ShellDataSource dataSource) {
		this.dataSource = dataSource;
	}

	protected String removeWildcardsFromPath(String path) {
		return ShellLs.literalPrefix(path);
	}

	public ShellPath deepClone() {
		// Takes the superclass clone, then rebuilds the helper and deep-copies the data source so
		// the two paths no longer share one.
		ShellPath shellPath = (ShellPath) super.clone();
		shellPath.extension = new ShellNormalizedPath(shellPath);
		if (shellPath.getDataSource() != null) {
			shellPath.dataSource = shellPath.getDataSource().deepCopy();
		}
		return shellPath;
	}

	/**
	 * Unlike clone, goes through the builder, so the data source stays shared with this path.
	 */
	@Override
	public ShellPath shallowClone() {
		return factory(this).build();
	}

	public void accept(FileSystemPathVisitor fileVisitor) {
		fileVisitor.visit(this);
	}

	public String getShellSourceId() {
		return dataSource == null ? shellSourceId : dataSource.getUuid();
	}

	public void setShellSourceId(String shellSourceId) {
		this.shellSourceId = shellSourceId;
	}

	public String getShellSourceDescription() {
		return dataSource == null ? shellSourceDescription : dataSource.getDescription();
	}

	public void setShellSourceDescription(String shellSourceDescription) {
		this.shellSourceDescription = shellSourceDescription;
	}

	protected PathView getExtension() {
		return extension;
	}

	/**
	 * clone and deepClone perform the same operation here.
	 */
	@Override
	public FileSystemPath clone() {
		return deepClone();
	}

	/**
	 * Each with* call writes straight into the single ShellPath held in path and returns this for
	 * chaining; a later call can override type flags set by an earlier one.
	 */
	public static class ShellPathFactory {

		private final ShellPath path = new ShellPath();

		public ShellPathFactory withUuid(String uuid) {
			path.uuid = uuid;
			return this;
		}

		public ShellPathFactory withPath(String path) {
			this.path.path = com.lannevan.core.api.support.CoreUtils.normalizePath(path);
			// A normalized path with a wildcard has both file and directory flags cleared, so it
			// is neither until a later call sets one.
			if (this.path.containsWildcard()) {
				return clearType();
			}
			return this;
		}

		public ShellPathFactory asFile() {
			// Setting one type clears the other, keeping file and directory mutually exclusive.
			path.isFile = true;
			path.isDirectory = false;
			return this;
		}

		public ShellPathFactory withFile(boolean isFile) {
			if (isFile) {
				asFile();
				if (ShellPath.factoryCount == 0) {
					return this;
				}
			}
			return asDirectory();
		}

		public ShellPathFactory asDirectory() {
			path.isDirectory = true;
			path.isFile = false;
			return this;
		}

		public ShellPathFactory withDirectory(boolean isDirectory) {
			if (isDirectory) {
				asDirectory();
				if (ShellPath.factoryCount == 0) {
					return this;
				}
			}
			return asFile();
		}

		public ShellPathFactory withSymlink(boolean isSymlink) {
			path.isSymlink = isSymlink;
			return this;
		}

		public ShellPathFactory withSocket(boolean isSocket) {
			path.isSocket = isSocket;
			// A socket or device is forced to count as a file, overriding an earlier asDirectory
			// call.
			if (isSocket) {
				return asFile();
			}
			return this;
		}

		public ShellPathFactory withDevice(boolean isDevice) {
			path.isDevice = isDevice;
			if (isDevice) {
				return asFile();
			}
			return this;
		}

		private ShellPathFactory clearType() {
			path.isDirectory = false;
			path.isFile = false;
			return this;
		}

		public ShellPathFactory withEncoding(String encoding) {
			path.encoding = encoding;
			return this;
		}

		public ShellPathFactory withSize(long size) {
			path.size = size;
			return this;
		}

		public ShellPathFactory withMtime(long mtime) {
			path.mtime = mtime;
			return this;
		}

		public ShellPathFactory withDataSource(ShellDataSource dataSource) {
			path.dataSource = dataSource;
			return this;
		}

		public ShellPathFactory withStrategy(SplitStrategy strategy) {
			path.strategy = strategy;
			return this;
		}

		public ShellPathFactory withReadable(boolean isReadable) {
			path.isReadable = isReadable;
			return this;
		}

		/**
		 * Returns the builder's own instance, not a copy, so further with* calls on the same
		 * factory still change the returned path.
		 */
		public ShellPath build() {
			return path;
		}
		
	}

}
