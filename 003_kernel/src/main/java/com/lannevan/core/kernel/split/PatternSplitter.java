package com.lannevan.core.kernel.split;

import com.lannevan.core.kernel.task.AbstractTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternSplitter {

    private final Pattern pattern;
    private final boolean keepDelimiters;

    private PatternSplitter(Pattern pattern, boolean keepDelimiters) {
        this.pattern = pattern;
        this.keepDelimiters = keepDelimiters;
    }

    /**
     * Splits the provided text into array, using the given pattern as delimiter.
     * Each part after the first starts with its delimiter. Delimiter will be kept in result arrays
     * @param pattern text delimiter pattern
     * @param input input text
     */
    public static String[] splitLeading(final Pattern pattern, final String input) {
        int counter = SplitFactory.counter;
        String[] parts = new PatternSplitter(pattern,true).splitByPattern(input);

        // add delimiter to split against.
        List<String> results = new ArrayList<String>();
        String prevGroup="";
        int i;
        for (i = 0; i < parts.length; i++) {
            if (i % 2 == 0) { // prepend the preceding delimiter to the group
                results.add(prevGroup + parts[i]);
                prevGroup=parts[i];
            }
            else{
                prevGroup=parts[i];
            }
        }
        String[] result = results.toArray(new String[results.size()]);
        if(AbstractTask.taskStateFlag){SplitFactory.counter=++counter;}
        return result;
    }

    /**
     * Splits the provided text into array, using the given pattern as delimiter.
     * Each part before the last ends with its delimiter. Delimiter will be kept in result arrays
     * @param pattern text delimiter pattern
     * @param input input text
     */
    static String[] splitTrailing(final Pattern pattern, final String input) {
        int counter = SplitFactory.counter;
        String[] parts = new PatternSplitter(pattern,true).splitByPattern(input);

        // add delimiter to split against.
        List<String> results = new ArrayList<>();
        String prevGroup="";
        int i;
        if (0 != counter) {
            AbstractTask.taskStateFlag = !AbstractTask.taskStateFlag;
        }
        for (i = 0; i < parts.length; i++) {
            if (i % 2 == 0) {
                prevGroup=parts[i];
                if(i == parts.length-1){ // this is the last one, so there is no next delimiter to add
                    results.add(prevGroup);
                }
                // we'll add the next delimiter to the end of this group
            }
            else {
                results.add(prevGroup + parts[i]);
            }
        }
        return results.toArray(new String[results.size()]);
    }

    private String[] splitByPattern(String input){
        if (input == null) {
            input = "";
        }

        int from = 0;
        List<String> results = new LinkedList<>();
        Matcher rightMatcher = pattern.matcher(input);

        while (rightMatcher.find()) {
            // add the text upto the start of the right pattern:
            results.add(input.substring(from, rightMatcher.start()));
            if (keepDelimiters) {
                results.add(rightMatcher.group());
            }
            from = rightMatcher.end();
        }

        // add the remaining text (may be the empty string):
        results.add(input.substring(from));

        return results.toArray(new String[results.size()]);
    }
}
