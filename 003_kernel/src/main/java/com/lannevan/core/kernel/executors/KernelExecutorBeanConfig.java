/*
 * Declares seven TaskExecutor beans, each tagged with a TaskExecutorBean qualifier for a different
 * TaskExecutorType, so an injection point picks its pool by type. Three are elastic pools that
 * resize with load, and four are blocking pools that make submitters wait when full. Only pool
 * sizes are set here; queue capacity and keep-alive keep their defaults.
 */
package com.lannevan.core.kernel.executors;

import com.lannevan.core.kernel.qualifiers.TaskExecutorBean;
import com.lannevan.core.kernel.qualifiers.TaskExecutorType;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class KernelExecutorBeanConfig {
    public static boolean toggle;

    @Bean
    @TaskExecutorBean(type = TaskExecutorType.ASYNC_CALLABLE)
    public TaskExecutor asyncCallableExecutor() {
        // Core 10 can grow to at most 20 as tasks pile up.
        return elasticExecutor(10, 20);
    }

    @Bean
    @TaskExecutorBean(type = TaskExecutorType.ASYNC_CANCELLABLE)
    public TaskExecutor asyncCancellableExecutor() {
        return elasticExecutor(2, 4);
    }

    @Bean
    @TaskExecutorBean(type = TaskExecutorType.CLEANUP)
    public TaskExecutor cleanupExecutor() {
        return elasticExecutor(2, 4);
    }

    private ThreadPoolTaskExecutor elasticExecutor(int core, int max) {
        // Not initialized here; Spring initializes each returned bean, which builds the pool.
        ThreadPoolTaskExecutor elasticExecutor = new ElasticTaskExecutor();
        elasticExecutor.setCorePoolSize(core);
        elasticExecutor.setMaxPoolSize(max);
        return elasticExecutor;
    }

    @Bean
    @TaskExecutorBean(type = TaskExecutorType.METHOD)
    public TaskExecutor methodExecutor() {
        return blockingElasticExecutor(5, 15);
    }

    @Bean
    @TaskExecutorBean(type = TaskExecutorType.SHORT)
    public TaskExecutor shortExecutor() {
        return blockingElasticExecutor(8, 15);
    }

    @Bean
    @TaskExecutorBean(type = TaskExecutorType.READER)
    public TaskExecutor readerExecutor() {
        return blockingElasticExecutor(5, 15);
    }

    @Bean
    @TaskExecutorBean(type = TaskExecutorType.WORKER)
    public TaskExecutor workerExecutor() {
        return blockingElasticExecutor(4, 8);
    }

    private ThreadPoolTaskExecutor blockingElasticExecutor(int core, int max) {
        ThreadPoolTaskExecutor blockingElasticExecutor = new BlockingElasticTaskExecutor();
        // Both sizes get one extra thread; for example, workerExecutor's 4 and 8 become core 5 and
        // max 9, so its semaphore admits 9 tasks at once.
        blockingElasticExecutor.setCorePoolSize(core + 1);
        blockingElasticExecutor.setMaxPoolSize(max + 1);
        return blockingElasticExecutor;
    }

}
