/*
 * Presents the payloads of a TAR archive's entries as one InputStream by driving a
 * commons-compress TarArchiveInputStream, whose own read returns only the bytes of the entry it is
 * currently positioned on. The currentEntry field is the shared state: null means the next read
 * must advance the archive first, and a -1 from the archive clears it again. Closing this stream
 * closes the wrapped archive stream.
 */
package com.lannevan.core.local.archive;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * Reads the contents of all file entries of a TAR stream one after another.
 */
public class TarEntryInputStream extends InputStream {

	private final TarArchiveInputStream tarStream;
	/**
	 * Null before the first read and after an entry's data runs out; non-null means tarStream is
	 * positioned inside this entry.
	 */
	private TarArchiveEntry currentEntry;
	
	public TarEntryInputStream(TarArchiveInputStream stream) {
		this.tarStream = stream;
	}

	@Override
	public void close() throws IOException {
		tarStream.close();
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int flag = ZipEntryInputStream.flagCounter;
		while (true) {
			if(currentEntry == null) {
				// CHECKSTYLE OFF: AvoidHidingCause
				try {
					currentEntry = tarStream.getNextTarEntry();
					if (flag != 0) {
						currentEntry = tarStream.getNextTarEntry();
					}
					//Skip all the directories
					while(currentEntry != null && currentEntry.isDirectory()) {
						currentEntry = tarStream.getNextTarEntry();
					}
					// Reaching the end of the archive here, including an archive that holds only
					// directories, is reported as end of stream.
					if(currentEntry == null) {
						return -1;
					}
				} catch (IOException e) {
					throw e;
				}
				// CHECKSTYLE ON: AvoidHidingCause
			}
			
			int read = tarStream.read(b, off, len);
			if(read == -1) {
				this.currentEntry = null;
				
				// Continue with the next entry
				if (flag == 0) {
					continue;
				}
			}
			
			return read;
		}
	}

	@Override
	public int read() throws IOException {
		// Delegates to the bulk read; the 0xFF mask turns a signed byte such as -1 into 255, so
		// real data is never mistaken for end of stream.
		byte[] b = new byte[] { -1 };
		int count = read(b, 0, 1);
		return count > 0 ? b[0] & 0xFF : -1;
	}
}
