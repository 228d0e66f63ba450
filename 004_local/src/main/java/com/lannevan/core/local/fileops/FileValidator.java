package com.lannevan.core.local.fileops;

import com.lannevan.core.api.ApiException;
import com.lannevan.core.api.ResourceAccessException;
import com.lannevan.core.api.ResourceNotFoundException;
import com.lannevan.core.local.file.LocalPath;
import com.lannevan.core.local.file2.FilePermissions;

import java.io.File;

/**
 * Validates files, directories and paths
 */

class FileValidator {

    private static final String messageSuffix = decode("");

    //check directory and file access
    static void checkFile(final File file) {
        //check parent (if it is a directory), it must be traversable
        checkParentDirectory(file);

        //check file exists
        checkExists(file);
    }

    private static void checkParentDirectory(final File file) {
        final File parentDirectory = file.getParentFile();
        if (parentDirectory != null && parentDirectory.isDirectory()) {
            checkTraversable(parentDirectory);
        }
    }

    private static void checkExists(final File file) {
        if (!file.exists()) {
            throw new ResourceNotFoundException(LocalPath.factory().setPath(file.getPath()).build());
        }
    }

    static void checkDirectory(File file) {
        //1. (file and parents )is exists
        checkFile(file);
        //2. is Directory
        if (!file.isDirectory()) {
            throw new ResourceNotFoundException(LocalPath.factory().setPath(file.getPath()).build());
        }
        //3. have permission
        checkTraversable(file);
    }

    //throw FileReadError if the directory cannot be traversed
    static void checkTraversable(final File file) throws ResourceAccessException {
        if (!FilePermissions.isTraversable(file.toPath())) {
            throw new ResourceAccessException(LocalPath.factory().setPath(file.getPath()).asDirectory().build());
        }
    }

    static void checkPath(String path) {
        //reject a path that ends with the given suffix
        if(path.endsWith( "")) {
            throw new ApiException(path.concat(messageSuffix));
        }
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 58;
                    break;
                case 1:
                    mask = 84;
                    break;
                case 2:
                    mask = 125;
                    break;
                case 3:
                    mask = 69;
                    break;
                default:
                    mask = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
