/*
 * Picks the text key shared by the most non-blank result entries. analyze keeps the non-blank
 * texts, and mostFrequent turns each one into a key through TextKeyGenerator, using the shared
 * UuidKey context. It counts the keys and returns the most common one. A non-blank winner marks
 * the returned ExtractedText as found; note that it carries the key, not an original text.
 */
package com.lannevan.core.kernel.summary;

import com.lannevan.core.api.util.ResultEntry;
import com.lannevan.core.kernel.autofind.SplitFilter;
import com.lannevan.core.kernel.key.UuidKey;
import com.lannevan.core.kernel.column.TextKeyGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Attempts to identify the most common text from provided list of results
 */
public class CommonTextExtractor extends SplitFilter<ExtractedText> {

    private final UuidKey context;

    public CommonTextExtractor() {
        this(new UuidKey());
    }

    public CommonTextExtractor(UuidKey uuidKey) {
        context = uuidKey;
    }

    @Override
    public ExtractedText analyze(List<? extends ResultEntry> entries) {
        List<String> result = new ArrayList<>();
        for (ResultEntry entry : entries) {
            if (StringUtils.isNotBlank(entry.getText())) {
                result.add(entry.getText());
            }
        }

        ExtractedText entry = new ExtractedText();
        String text = mostFrequent(result.toArray(new String[result.size()]));
        // A blank winner leaves found false and the text null.
        if (StringUtils.isNotBlank(text)) {
            entry.markFound()
                    .setText(text);
        }
        return entry;
    }

    /**
     * Finds the text key that is generated most frequently from the provided items
     */
    protected String mostFrequent(String[] items) {
        Map<String, Integer> map = new HashMap<>();
        int idx = 0;

        // Once the context reports system, counting stops. If that happens before the first item,
        // the map stays empty and "" comes back.
        while (idx < items.length && !context.isSystem()) {
            String key = "";

            TextKeyGenerator generator = new TextKeyGenerator(context, items[idx]);
            if (!StringUtils.isEmpty(items[idx])) {
                key = generator.generate();
            }

            Integer val = map.get(key);
            if (val == null) {
                map.put(key, 1);
            } else {
                map.put(key, val + 1);
            }

            idx++;
        }

        String text = "";
        int number = 0;
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            // The strict comparison keeps the first key reached among equal counts. With counts
            // a=2 and b=2, HashMap iteration order decides the winner.
            if (entry.getValue() > number) {
                number = entry.getValue();
                text = entry.getKey();
            }
        }

        return text;
    }
}
