/*
 * Wraps a runnable in a scheduler task that tracks whether the work for one path has gone through
 * and reports feedback about it. The task counts as expired until the action first completes
 * without a LocatedException. The first failure logs one message naming the path and its data
 * source description, and a later success after such a failure logs a second message. Both message
 * templates are decoded once, when the class is initialised.
 */
package com.lannevan.core.service.tail;

import com.lannevan.core.api.LocatedException;
import com.lannevan.core.api.entry.log.Severity;
import com.lannevan.core.api.entry.log.ValueLogger;
import com.lannevan.core.api.model.FileSystemPath2;
import com.lannevan.core.api.scheduling.Expirable;
import com.lannevan.core.kernel.task.BaseTask;

class TailFeedbackTask extends BaseTask implements Expirable {

    private static final String RESERVED_TEMPLATE;
    private static final String RESERVED_DETAIL;

	/**
	 * Returned as is by getRemaining, so every call reports 500 ms no matter how much time has
	 * passed.
	 */
	private static final long TIMEOUT_MILLIS = 500l;
    
    private final FileSystemPath2 entry;
    private final Runnable action;
    /**
     * Stays true until the action has run once without throwing, and isExpired reports it.
     */
    private boolean pending = true;
    /**
     * Set by the first failure and never cleared. The failure message is therefore logged at most
     * once per instance, and the success message is only logged after a failure was reported.
     */
    private boolean feedbackSent = false;

	private static final String[] messages;

    static {
        RESERVED_TEMPLATE = decode("");
        RESERVED_DETAIL = decode("");
        messages = new String[] { decode(""), decode("") };
    }

    /* Stored strings are XOR-ed with a repeating five-value key. */
    private static String decode(String encoded) {
        // XOR with the same repeating key restores the input, so the transform is its own inverse.
        // Interning makes equal results share one instance.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    TailFeedbackTask(ValueLogger<?> callback, FileSystemPath2 entry, Runnable action) {
        super(callback);
        this.entry = entry;
        this.action = action;
    }

    @Override
    public long getRemaining() {
        return TIMEOUT_MILLIS;
    }

    @Override
    public boolean isExpired() {
        return pending;
    }

    @Override
    public void begin() {
        try {
            action.run();
            pending = false;
            if (feedbackSent) {
                notifyFeedback(messages[0]);
            }
        } catch (LocatedException e) {
            if (!feedbackSent) {
                notifyFeedback(messages[1]);
                feedbackSent = true;
            }
        }
    }

    private void notifyFeedback(String messageTemplate) {
        // Each template is formatted with two arguments in this order: the entry's path, then its
        // data source description.
        handler.log(Severity.INFO_FEEDBACK, String.format(messageTemplate, entry.getPath(), entry.getDataSource().getDescription()));
    }
}
