package com.lannevan.core.shell.scripts;

import com.lannevan.core.api.ApiException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

// Provides a mapping between scripts and their obfuscated names
class NameMapper {

    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("") };

    private final List<Pattern> patterns;            // Patterns used to find possible names in text

    private final Map<String, String> reverseNames;  // Mapping of original names to previously assigned ones
    private final Map<String, String> renamed;       // Mapping of original names to new ones

    private final List<String> names;                // Original names
    private final Map<String, Pattern> namePatterns; // Compiled name patterns

    private final NameFilter filter;      // Used to decide what names will be renamed

    private int nextIndex = 1;

    NameMapper() {
        patterns = new ArrayList<>();
        reverseNames = new HashMap<>();
        renamed = new HashMap<>();
        names = new ArrayList<>();
        namePatterns = new HashMap<>();
        filter = new NameFilter();

        var firstPattern = Pattern.compile(STRINGS[6], Pattern.MULTILINE);
        var secondPattern = Pattern.compile(STRINGS[7], Pattern.MULTILINE);

        patterns.add(firstPattern);
        patterns.add(secondPattern);
    }

    // Reverses the XOR encoding applied to the string table
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    /*
     *  Builds the name mapping from the given scripts
     */
    void build(Stream<String> stream) throws IOException {
        loadProperties();
        stream.forEach(this::extractTokens);
        writeMapping();

        // Sort names list by descending length
        Collections.sort(names, (x, y) -> y.length() - x.length());
    }

    // Loads property file containing previous name changes
    private void loadProperties() {
        Properties props = new Properties();
        String keyName;
        int index;
        InputStream stream;

        try {
            stream = new FileInputStream(ScriptPaths.resolve(STRINGS[2]));
            props.load(stream);
            Iterator iter = props.keySet().iterator();

            while (iter.hasNext()) {
                keyName = (String)iter.next();
                index = parseIndex(keyName);

                // Keep track of last used name
                if (index + 1 > nextIndex)
                    nextIndex = index + 1;
                // Keep track of name mapping
                reverseNames.put(props.getProperty(keyName), keyName);
            }
        } catch (FileNotFoundException ex) {
            // No previous file exists
        } catch (IOException e) {
            throw new ApiException(e);
        }
    }

    // Parses the current script to find all instances of resources that can be re-mapped
    private void extractTokens(String txt) {
        for (var pattern : patterns)
            matchTokens(pattern, txt);
    }

    private void matchTokens(final Pattern pattern, final String txt) {
        final var matcher = pattern.matcher(txt);

        while (matcher.find()) {
            final var name = matcher.group(matcher.groupCount());

            if (StringUtils.isEmpty(name))
                throw new IllegalStateException();

            assignName(name);
        }
    }

    // Assigns a new name for any resources that are re-mapped
    private void assignName(String name) {
        if (renamed.containsKey(name))
            return;  // Name mapping already exists

        if (!filter.accepts(name))
            return;  // Do not rename this resource

        String newName;
        if (reverseNames.containsKey(name))
            // Name mapping exists from previous scripts
            newName = reverseNames.get(name);
        else {
            // Create new name mapping
            newName = String.format(STRINGS[3], nextIndex++);
        }

        renamed.put(name, newName);
        names.add(name);
        namePatterns.put(name, compilePattern(name));
    }

    private Pattern compilePattern(String name) {
        return Pattern.compile(STRINGS[5] + name + STRINGS[4], Pattern.MULTILINE);
    }

    // Writes out resource names and their new mappings
    private void writeMapping() throws IOException {
        String file = STRINGS[1];

        // Place names in order
        Collections.sort(names, (x, y) ->
                parseIndex(renamed.get(x)) - parseIndex(renamed.get(y)));

        String path = ScriptPaths.resolve(file);
        File target = new File(path);
        target.getParentFile().mkdirs();

        try (var writer = new BufferedWriter(
            new OutputStreamWriter(new FileOutputStream(path, false))))
        {
            for (String name : names)
                writer.write(String.format(STRINGS[0], renamed.get(name), name));
        }
    }

    private int parseIndex(String name) {
        return Integer.parseInt(name.split("")[1]);
    }

    Pattern getPattern(String name) {
        return namePatterns.get(name);
    }

    String getName(String name) {
        return renamed.get(name);
    }

    List<String> filterNames(Predicate<String> predicate) {
        return names.stream().filter(predicate).collect(Collectors.toList());
    }
}
