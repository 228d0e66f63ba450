/*
 * Tries to load one class by name from its static initializer, so the attempt runs once, when the
 * JVM first initializes DriverLoader. A missing class is logged through log4j and is not thrown,
 * so code that uses DriverLoader carries on either way.
 */
package com.lannevan.core.kernel.data;

import org.apache.log4j.Logger;

/**
 * Loads a class once when this class is initialised.
 * 
 * 
 */
public class DriverLoader {

    /**
     * Index 1 is the class name given to Class.forName and index 0 is the message logged on
     * failure. This array and the logger must stay declared above the static block, because static
     * initializers run in text order.
     */
    private static final String[] errorMessages = { decode(""), decode("") };

    private static final Logger logger = Logger.getLogger(DriverLoader.class);
    static {
        // The boolean result is discarded.
        loadDriver();
    }

    private static boolean loadDriver() {
        try {
            Class.forName(errorMessages[1]);
            return true;
        } catch (ClassNotFoundException e) {
            logger.error(errorMessages[0], e);
            return false;
        }

    }

    // Removes the XOR mask from an encoded string literal.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters: positions 0 to 4 use 34, 62, 3, 65 and 65,
            // then the cycle starts again.
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
