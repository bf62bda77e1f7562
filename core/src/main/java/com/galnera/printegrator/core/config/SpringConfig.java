/*
 * Spring setup for the core: scans the package for components, loads printegrator.properties,
 * enables @Async and defines the shared JSON mapper, the HTTP client and the background executors.
 * The RestTemplate is given the HttpInterceptor, so every call it makes carries the generated
 * User-Agent. Both named executors and the scheduler run on a single thread and let running tasks
 * finish when the context closes.
 */
package com.galnera.printegrator.core.config;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.task.TaskExecutor;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.web.client.RestTemplate;

@Configuration
@EnableAsync
@ComponentScan("com.galnera.printegrator.core")
@PropertySource("printegrator.properties")
public class SpringConfig {

    /**
     * Milliseconds, as SimpleClientHttpRequestFactory expects: 15 s to connect, 120 s to wait for
     * data.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 15_000;
    private static final int DEFAULT_READ_TIMEOUT = 120_000;

    @Bean
    public ObjectMapper defaultObjectMapper(){
        final ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
        // Unknown JSON fields are ignored instead of failing deserialization.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return objectMapper;
    }

    @Bean
    public RestTemplate restTemplate(HttpInterceptor interceptor){
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        requestFactory.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
        requestFactory.setReadTimeout(DEFAULT_READ_TIMEOUT);

        final RestTemplate restTemplate = new RestTemplate(requestFactory);
        restTemplate.getInterceptors().add(interceptor);

        return restTemplate;
    }

    @Bean
    public ThreadPoolTaskScheduler threadPooledFilePollingScheduler(){
        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        scheduler.setPoolSize(1);
        scheduler.setWaitForTasksToCompleteOnShutdown(true);

        return scheduler;
    }

    /**
     * The bean name lets this executor be chosen by qualifier; it is independent of the thread
     * name prefix.
     */
    @Bean(name = "file_executor")
    public TaskExecutor fileProcessorExecutor(){
        return buildTaskExecutor("file-sender");
    }

    @Bean(name = "print_executor")
    public TaskExecutor printProcessorExecutor(){
        return buildTaskExecutor("document-fetcher");
    }

    private TaskExecutor buildTaskExecutor(String threadNamePrefix){
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setThreadNamePrefix(threadNamePrefix);
        // With one core and one maximum thread, tasks on each executor run one at a time in
        // submission order, and further tasks wait in the queue.
        executor.setMaxPoolSize(1);
        executor.setCorePoolSize(1);
        executor.setWaitForTasksToCompleteOnShutdown(true);
        return executor;
    }

}
