/*
 * Recognises shortcut files by a lower-cased name suffix and reads the target path out of their
 * binary content. resolveShortcut loads the whole file into memory, skips a header of variable
 * length, reads zero-terminated strings at offsets stored as single bytes in the data, and joins
 * them into a File. The result is returned only if that file exists. Any failure while parsing,
 * such as indexing past the end of a short file, is logged as a warning and yields an empty
 * Optional.
 */
package com.lannevan.core.local.file2;

import com.google.common.base.Optional;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 *
 *
 * Class for resolving shortcut files
 *
 *
 */
public class ShortcutResolver {

	private static final Logger LOG = Logger.getLogger(ShortcutResolver.class);
	private static final String shortcutExtension = "";
	
	/**
	 * Is file a shortcut file?
	 * 
	 * @param file
	 * @return true if file name ends with the shortcut extension
	 */
	public static boolean isShortcut(File file) {
		return file.getName().toLowerCase().endsWith(shortcutExtension);
	}

	/**
	 * Resolves shortcut file target
	 * 
	 * @param file
	 * @return File that shortcut points to if it exists, otherwise empty
	 */
	public static Optional<File> resolveShortcut(File file) {
		Optional<File> result;
		try {
			File target = readShortcutTarget(file);
			result = existingFile(target);
		} catch(Exception ex) {
			LOG.warn(ex.getMessage(), ex);
			result = Optional.absent();
		}
		
		return result;
	}
	
	private static Optional<File> existingFile(File target) {
		if(target.exists()) {
			return Optional.of(target);
		} else {
			return Optional.absent();
		}
	}
	
	private static final String shortcutMarker = "";
	
	private static File readShortcutTarget(File file) throws IOException {
		final byte[] byteArray = FileUtils.readFileToByteArray(file);
		final int header = headerLength(byteArray);
		
		// Bit 1 of the byte at header + 8 picks the layout: clear gives a base path extended by
		// the name, set reads a second string block and always appends the name.
		if(isLocalTarget(byteArray, header)) {
			String localbasePathName = readString(byteArray, header + byteArray[header + 16]);
			return resolveTarget(byteArray, header, localbasePathName);
		} else {
			int toffset = header + byteArray[header + 20];
			String localBasePathName = readString(byteArray, toffset + byteArray[toffset + 8]);
			return new File(localBasePathName + "" + readName(byteArray, header));
		}
	}
	
	/**
	 * Falls back to the base path alone when base path plus name does not exist, so a shortcut can
	 * resolve to its base directory.
	 */
	private static File resolveTarget(byte[] byteArray, int header, String localbasePathName) {
		File targetFile = new File(localbasePathName + readName(byteArray, header));
		if(!targetFile.exists()) {
			targetFile = new File(localbasePathName);
		}
		
		return targetFile;
	}
	
	private static String readName(byte[] byteArray, int header) {
		return readString(byteArray, header + byteArray[header + 24]);
	}
	
	private static boolean isLocalTarget(byte[] byteArray, int header) {
		if ((byteArray[header + 8] & 2) == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Example: if bit 0 of byte 20 is set and bytes 76 and 77 are 0x10 and 0x00, readShort gives
	 * 16 and the header length is 76 + 16 + 2 = 94; otherwise it is 76.
	 */
	private static int headerLength(byte[] byteArray) {
		int skip = 0;
		if ((byteArray[20] & 1) > 0) {
			skip = readShort(byteArray, 76) + 2;
		}
		return 76 + skip;
	}
	
	/**
	 * With PathUtils.checkedFlag false, collects bytes from offset up to, not including, the next
	 * zero byte and decodes them with the platform default charset; a missing terminator runs off
	 * the array and throws.
	 */
	private static String readString(byte[] byteArray, int offset) {
		boolean flag = PathUtils.checkedFlag;
		int i = 0;
		while (byteArray[(offset + i)] != 0 || flag) {
			i++;
			if (flag) {
				break;
			}
		}
		return new String(byteArray, offset, i);
	}
	
	/**
	 * Little-endian 16-bit read: bytes 0x34 then 0x12 give 0x1234 = 4660; masking each byte with
	 * 0xFF keeps it unsigned before shifting.
	 */
	private static int readShort(byte[] byteArray, int offset) {
		return (byteArray[(offset + 1)] & 0xFF) << 8 | byteArray[offset] & 0xFF;
	}
	
}
