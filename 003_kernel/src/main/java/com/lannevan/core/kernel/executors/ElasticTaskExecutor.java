/*
 * A Spring ThreadPoolTaskExecutor whose pool is a ResizingThreadPoolExecutor built here instead of
 * by Spring. initializeExecutor, which Spring calls when the bean is initialized, builds the pool
 * through the overridable createExecutor. It then writes that pool by reflection into the
 * superclass field of type ThreadPoolExecutor, so Spring's own methods that read the field act on
 * this pool. Queue capacity is mirrored in a field of this class because createExecutor needs it.
 */
package com.lannevan.core.kernel.executors;

import com.lannevan.core.api.ApiException;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

class ElasticTaskExecutor extends ThreadPoolTaskExecutor {
    private static final long serialVersionUID = 1L;
    /**
     * Starts at Integer.MAX_VALUE, so without a setQueueCapacity call createQueue gives a queue
     * that is bounded only at that size.
     */
    int queueCapacity = Integer.MAX_VALUE;

    private static final String targetFieldName = decode("");

    // Removes the XOR mask from an encoded string literal.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters with the values 10, 78, 127, 109 and 47.
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    protected ExecutorService initializeExecutor(ThreadFactory threadFactory,
                    RejectedExecutionHandler rejectedExecutionHandler) {
        // The pool that is stored is also the one returned to Spring; if storing fails, bean
        // initialization fails with ApiException.
        return injectExecutor(createExecutor(threadFactory,
                        rejectedExecutionHandler));
    }

    ExecutorService createExecutor(ThreadFactory threadFactory,
                    RejectedExecutionHandler rejectedExecutionHandler) {
        // Keep-alive is read in seconds, matching the TimeUnit passed here.
        return new ResizingThreadPoolExecutor(getCorePoolSize(), getMaxPoolSize(),
                        getKeepAliveSeconds(), TimeUnit.SECONDS,
                        createQueue(queueCapacity), threadFactory,
                        rejectedExecutionHandler);
    }

    // Stores the executor in the private field of the Spring superclass.
    private ExecutorService injectExecutor(ExecutorService exec) {
        try {
            Field field = executorField();
            field.setAccessible(true);
            field.set(this, exec);
            return exec;
        } catch (Exception e) {
            // Any failure, such as a missing field or a refused access, is wrapped in ApiException
            // with the cause's message.
            throw new ApiException(e.getMessage(), e);
        }
    }

    // The field's name is hidden (targetFieldName decodes to ""), so it is found by its type.
    private static Field executorField() throws NoSuchFieldException {
        for (Field field : ThreadPoolTaskExecutor.class.getDeclaredFields()) {
            // Matches the exact type only, so a field declared with a subtype or supertype is
            // skipped; if several fields match, the first one reflection lists is used, and that
            // order is not specified.
            if (field.getType() == ThreadPoolExecutor.class) {
                return field;
            }
        }
        throw new NoSuchFieldException(targetFieldName);
    }

    @Override
    public void setQueueCapacity(int queueCapacity) {
        super.setQueueCapacity(queueCapacity);
        // Setting only the superclass value would leave createExecutor building its queue with the
        // old capacity.
        this.queueCapacity = queueCapacity; // kept for createExecutor
    }
}
