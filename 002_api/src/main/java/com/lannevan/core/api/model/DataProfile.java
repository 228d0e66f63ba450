/*
 * Holds a named set of data paths, identified by a UUID, together with system, temporary,
 * auxiliary and in-progress flags, and maps to XML through JAXB. The static factories set the UUID
 * and the flags. Callers then add, remove or replace paths in one HashSet, and the count and
 * filter methods read from that set. Identity is the UUID alone, so equals and hashCode ignore the
 * name and the paths. duplicate gives a profile with a fresh UUID, while deepCopy keeps the UUID.
 */
package com.lannevan.core.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;

@XmlRootElement(name = "dataProfile")
@XmlAccessorType(XmlAccessType.NONE)
public class DataProfile implements Describable, Serializable {
	/**
	 * One shared instance made through the two-argument constructor, so its path set exists and
	 * starts out empty.
	 */
	public static final DataProfile NULL_PROFILE = new DataProfile("", "");
	private static final long serialVersionUID = -6034607013650114318L;
	@XmlElement(name = "name")
	private String name;
	@XmlAttribute
	private String uuid;
	/**
	 * These four flags have no JAXB annotation, and the access type is NONE, so they are not
	 * written to or read from XML.
	 */
	private boolean inProgress;
	private boolean system;
	private boolean temporary;
	private boolean auxiliary;
	@XmlIDREF
	@XmlElementWrapper(name = "dataPaths")
	@XmlElement(name = "dataPath")
	private Set<AbstractDataPath> dataPaths;
	public static int counter;
	/**
	 * Computed once at class load and used as the name of every profile that createAuxiliary
	 * returns.
	 */
	private static final String auxiliaryName = convertString("");

	// reverses the XOR masking of a stored string
	private static String convertString(String string) {
		char[] chars = string.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			char key;
			// The key cycles with the position modulo 5, so index 7 uses the same key as index 2.
			// Applying the same pass a second time gives back the input.
			switch (index % 5) {
			case 0:
				key = 'H';
				break;
			case 1:
				key = '$';
				break;
			case 2:
				key = '*';
				break;
			case 3:
				key = '\u001C';
				break;
			default:
				key = 'i';
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Leaves dataPaths null until JAXB fills it; the count methods return 0 in that state.
	 */
	private DataProfile() {
	}

	private DataProfile(String uuid, String name) {
		dataPaths = new HashSet<AbstractDataPath>();
		this.name = name;
		this.uuid = uuid;
	}

	public static DataProfile createInstanceWithUUID(String uuid, String name) {
		return new DataProfile(uuid, name);
	}

	public static DataProfile createNew(String name) {
		return new DataProfile(UUID.randomUUID().toString(), name);
	}

	public static DataProfile createSystem(String name) {
		final DataProfile dataProfile = new DataProfile(UUID.randomUUID()
				.toString(), name);
		dataProfile.system = true;
		return dataProfile;
	}

	public static DataProfile createAuxiliary() {
		final DataProfile dataProfile = new DataProfile(UUID.randomUUID()
				.toString(), auxiliaryName);
		dataProfile.auxiliary = true;
		dataProfile.temporary = true;
		return dataProfile;
	}

	public void addDataPath(FileSystemPath2 dataPath) {
		// The cast throws ClassCastException if the argument is not an AbstractDataPath.
		dataPaths.add((AbstractDataPath) dataPath);
	}

	public void removeDataPath(FileSystemPath2 dataPath) {
		dataPaths.remove(dataPath);
	}

	// this will also replace duplicates.
	public void replaceDataPath(AbstractDataPath dataPath) {
		// HashSet.add keeps an existing equal element, so the old one is removed first and the new
		// instance is stored in its place.
		dataPaths.remove(dataPath);
		dataPaths.add(dataPath);
	}

	public void replaceAllDataPaths(Set<AbstractDataPath> dataPaths) {
		// Elements equal to incoming ones are dropped and replaced by the incoming instances;
		// paths not in the argument stay.
		this.dataPaths.removeAll(dataPaths);
		this.dataPaths.addAll(dataPaths);
	}

	public void removeAllDataPaths() {
		this.dataPaths.clear();
	}

	public List<FileSystemPath2> getDataPaths() {
		// Returns a new list that shares the path objects, so adding to or removing from it does
		// not change the profile.
		return new ArrayList<FileSystemPath2>((Set) dataPaths);
	}

	public int getDataPathCount() {
		int result;
		if (dataPaths == null) {
			result = 0;
			return result;
		} else {
			result = dataPaths.size();
			return result;
		}
	}

	public int getEnabledDataPathCount() {
		int result;
		if (dataPaths == null) {
			result = 0;
		} else {
			result = getEnabledDataPaths().size();
		}
		return result;
	}

	public List<FileSystemPath2> getEnabledDataPaths() {
		// Each element is cast to FileSystemPath2. The order follows HashSet iteration, not
		// insertion.
		return (dataPaths.stream()
				.filter(dataPath -> ((FileSystemPath2) dataPath).isEnabled())
				).collect(Collectors.toList());
	}

	public int getDisabledDataPathCount() {
		int result;
		if (dataPaths == null) {
			result = 0;
		} else {
			result = getDisabledDataPaths().size();
		}
		return result;
	}

	public List<FileSystemPath2> getDisabledDataPaths() {
		return (dataPaths.stream()
				.filter(dataPath -> !((FileSystemPath2) dataPath).isEnabled())
				).collect(Collectors.toList());
	}

	public String getDataPathCountAsString() {
		StringBuffer countDataPaths = new StringBuffer();
		// When at least one path is disabled, the enabled count is written before the total with
		// the literal between them. When every path is enabled, only the total is written, e.g. 4
		// of 4 gives "4".
		if (getDataPathCount() > getEnabledDataPathCount()) {
			countDataPaths.append(getEnabledDataPathCount());
			countDataPaths.append("");
		}
		countDataPaths.append(getDataPathCount());
		return countDataPaths.toString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getUuid() {
		return uuid;
	}

	@Override
	public String getDescription() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	public boolean isInProgress() {
		return inProgress;
	}

	public void setInProgress(boolean inProgress) {
		this.inProgress = inProgress;
	}

	/**
	 * createNew assigns a new UUID, so the copy never equals this profile. inProgress is not
	 * copied and stays false. Each path is copied through its own duplicate().
	 */
	public DataProfile duplicate(String newName) {
		final DataProfile duplicatedDataProfile = DataProfile.createNew(newName);
		duplicatedDataProfile.system = system;
		duplicatedDataProfile.setTemporary(temporary);
		duplicatedDataProfile.auxiliary = auxiliary;
		for (final AbstractDataPath dataPath : dataPaths) {
			duplicatedDataProfile.addDataPath(((FileSystemPath2) dataPath)
					.duplicate());
		}
		return duplicatedDataProfile;
	}

	@Override
	public boolean equals(final Object other) {
		if (this == other)
			return true;
		if (other == null || getClass() != other.getClass())
			return false;
		DataProfile otherConf = (DataProfile) other;
		// Two null UUIDs count as equal here, which matches hashCode mapping null to 0.
		return StringUtils.equals(otherConf.getUuid(), getUuid());
	}

	@Override
	public int hashCode() {
		return getUuid() == null ? 0 : getUuid().hashCode();
	}

	public boolean isSystem() {
		return this.system;
	}

	public boolean isTemporary() {
		return this.temporary;
	}

	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}

	public boolean isAusxiliary() {
		return auxiliary;
	}

	public DataProfile deepCopy() {
		return deepCopy(this);
	}

	/**
	 * The copy keeps the UUID and so equals the original. The paths are cloned one by one, and any
	 * path that is not an AbstractDataPath is left out.
	 */
	private static DataProfile deepCopy(DataProfile dataProfile) {
		final DataProfile newDataProfile = DataProfile
				.createInstanceWithUUID(dataProfile.getUuid(),
						dataProfile.getName());
		newDataProfile.system = dataProfile.system;
		newDataProfile.setTemporary(dataProfile.isTemporary());
		newDataProfile.auxiliary = dataProfile.auxiliary;
		final Set<FileSystemPath2> dataPaths = new HashSet<FileSystemPath2>(
				dataProfile.getDataPaths());
		final Set<AbstractDataPath> newDataPaths = new HashSet<AbstractDataPath>();
		for (final FileSystemPath2 dataPath : dataPaths) {
			if (dataPath instanceof AbstractDataPath) {
				newDataPaths.add((AbstractDataPath) dataPath.clone());
			}
		}
		// The new profile's set is empty at this point, so this simply adds every clone.
		newDataProfile.replaceAllDataPaths(newDataPaths);
		return newDataProfile;
	}
}
