/*
 * Decodes the bytes of ZipEntryInputStream into characters with the given charset; the constructor
 * opens the ZIP file, so its IOException reaches the caller, and close releases the file through
 * the InputStreamReader.
 */
package com.lannevan.core.local.archive;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class ZipReader extends Reader {

	private final Reader reader;

	public ZipReader(File file, Charset charset) throws IOException {
		this.reader = new InputStreamReader(new ZipEntryInputStream(file), charset);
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
