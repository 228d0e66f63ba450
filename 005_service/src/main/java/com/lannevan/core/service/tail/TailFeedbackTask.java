package com.lannevan.core.service.tail;

import com.lannevan.core.api.RetrievalException;
import com.lannevan.core.api.model.SourceFile;
import com.lannevan.core.api.result.feedback.Callback;
import com.lannevan.core.api.result.feedback.FeedbackType;
import com.lannevan.core.api.task.RetryingTask;
import com.lannevan.core.kernel.task.CallbackTask;

class TailFeedbackTask extends CallbackTask implements RetryingTask {

    private static final String RESERVED_TEMPLATE;
    private static final String RESERVED_DETAIL;

	private static final long TIMEOUT_MILLIS = 500l;
    
    private final SourceFile entry;
    private final Runnable action;
    private boolean pending = true;
    private boolean feedbackSent = false;

	private static final String[] messages;

    static {
        RESERVED_TEMPLATE = decode("");
        RESERVED_DETAIL = decode("");
        messages = new String[] { decode(""), decode("") };
    }

    /* Stored strings are XOR-ed with a repeating five-value key. */
    private static String decode(String encoded) {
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

    TailFeedbackTask(Callback<?> callback, SourceFile entry, Runnable action) {
        super((Callback) callback);
        this.entry = entry;
        this.action = action;
    }

    @Override
    public long getDelayMillis() {
        return TIMEOUT_MILLIS;
    }

    @Override
    public boolean isPending() {
        return pending;
    }

    @Override
    public void execute() {
        try {
            action.run();
            pending = false;
            if (feedbackSent) {
                notifyFeedback(messages[0]);
            }
        } catch (RetrievalException E) {
            if (!feedbackSent) {
                notifyFeedback(messages[1]);
                feedbackSent = true;
            }
        }
    }

    private void notifyFeedback(String messageTemplate) {
        CallbackTask.publish(FeedbackType.INFO_FEEDBACK, String.format(messageTemplate, entry.getPath(), entry.getDataSource().getDescription()));
    }
}
