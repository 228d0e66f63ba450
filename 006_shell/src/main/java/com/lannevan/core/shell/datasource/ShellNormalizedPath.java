/*
 * Wraps a ShellPath to give it Unix-style path operations: finding the parent, stripping a leading
 * prefix and testing for root. Parent lookup works in three steps. It normalizes the path with
 * commons-io, keeps everything before the last slash, and builds a new ShellPath with the same
 * data source and strategy. The prefix that stripLeadingSlash removes is computed once, at class
 * load, by XOR-ing a string constant.
 */
package com.lannevan.core.shell.datasource;

import com.lannevan.core.api.model.AbstractPathWrapper;
import com.lannevan.core.api.model.FileSystemPath;

import org.apache.commons.io.FilenameUtils;

public class ShellNormalizedPath extends AbstractPathWrapper {
			
			private static final long serialVersionUID = 1L;
			public static final String SEPARATOR = "/";
			public static final String ROOT_PATH = "/";
			
			private static final String rootPrefix;
			
			static{
				String ch = "";
				char[] charArr = ch.toCharArray();
				
				for(int ix = 0; ix < charArr.length; ix++){
					
					int encryptor = 0;
					
					// The key value repeats every five characters and is chosen by the index
					// modulo 5.
					switch(ix % 5){
					
					case 0:
						encryptor = 53;
						break;
					case 1: 
						encryptor = 48;
						break;
					case 2: 
						encryptor = 97;
						break;
					case 3:
						encryptor = 61;
						break;
					default:
						encryptor = 32;
					}
					
					charArr[ix] = (char) (charArr[ix] ^ encryptor);
					
				}

				ch = new String(charArr);
				ch = ch.intern();
				rootPrefix = ch;
			}

			ShellNormalizedPath(ShellPath shellPath) {
				super(shellPath);
			}

			public FileSystemPath getParent() {
				// The parent string loses its leading prefix before the new path is built from it.
				String parentPath = stripLeadingSlash(parentDirectory());
				return ShellPath.factory().withPath(parentPath)
							.withDataSource((ShellDataSource) file.getDataSource())
							.withStrategy(file.getStrategy()).build();
			}

			private String parentDirectory() {
				String normalized = FilenameUtils.normalizeNoEndSeparator(file.getPath());
				normalized = FilenameUtils.separatorsToUnix(normalized);
						
				// normalizeNoEndSeparator returns null for paths that climb above the root, such
				// as /../x. A null result and an empty one both map to root.
				if(!(normalized != null && !normalized.isEmpty()))
					return ShellNormalizedPath.ROOT_PATH;
				
				// For /home/user/docs the last slash is at index 10, giving /home/user. For /home
				// it is at 0, which is not above 0, so root is returned, as for a path with no
				// slash (-1).
				int position = normalized.lastIndexOf("/".intern());
				if(!(position > 0))
					return ShellNormalizedPath.ROOT_PATH;
				
				return normalized.substring(0, position);
			}

			public FileSystemPath removeDoubleSlashes() {
				return file.shallowClone(stripLeadingSlash(file.getPath()));
			}
			
			public static String stripLeadingSlash(String path){
				// Removes exactly one character when the path starts with rootPrefix. path must
				// not be null.
				if(path.startsWith(rootPrefix)){
					return path.substring(1);
				}
				return path;
			}
			
			public boolean isPathOnWindowsNetworkShare() {
				return false;
			}

			public boolean isRoot() {
				// Only the exact string / counts, so an empty path is not root.
				return ROOT_PATH.equals(file.getPath());
			}
			public static ShellPath rootPathOf(ShellDataSource dataSource) {
				return ShellPath.factory().withPath(ShellNormalizedPath.ROOT_PATH).withDataSource(dataSource).build();
			}
		}
