/*
 * Decodes the bytes supplied by TarEntryInputStream into characters with the given charset, so the
 * archive's entries are read as text; closing it closes the InputStreamReader, which closes the
 * TAR stream underneath.
 */
package com.lannevan.core.local.archive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public class TarReader extends Reader {

	private final Reader reader;

	public TarReader(TarArchiveInputStream stream, Charset charset) {
		this.reader = new InputStreamReader(new TarEntryInputStream(stream), charset);
	}

	@Override
	public void close() throws IOException {
		this.reader.close();
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		return reader.read(cbuf, off, len); 
	}
	
}
