package com.lannevan.core.shell.scripts;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Decides whether a function or variable name found in the scripts may be given a new name by {@link NameMapper}:
 * shell keywords and built-ins, awk keywords and built-ins, environment variables and very short names keep theirs.
 */
class NameFilter {

    private static final int MINIMAL_LENGTH = 3;

    private static final Set<String> RESERVED = new HashSet<>(Arrays.asList(
            // shell keywords and built-ins
            "if", "then", "else", "elif", "fi", "case", "esac", "for", "while", "until", "do", "done", "in",
            "function", "select", "time", "break", "continue", "return", "exit", "export", "readonly", "local",
            "declare", "typeset", "unset", "shift", "set", "eval", "exec", "source", "trap", "wait", "read",
            "echo", "printf", "test", "true", "false", "cd", "pwd", "umask", "ulimit", "getopts", "command",
            "type", "hash", "alias", "unalias", "kill", "jobs", "times",
            // awk keywords and built-ins
            "BEGIN", "END", "next", "nextfile", "getline", "print", "delete", "length", "substr", "index",
            "split", "sub", "gsub", "match", "sprintf", "sin", "cos", "atan2", "exp", "log", "sqrt", "int",
            "rand", "srand", "tolower", "toupper", "system", "close", "fflush"));

    boolean accepts(String name) {
        if (name == null || name.length() < MINIMAL_LENGTH) {
            return false;
        }
        if (RESERVED.contains(name)) {
            return false;
        }
        // environment and awk built-in variables are written in upper case
        return !name.equals(name.toUpperCase());
    }

}
