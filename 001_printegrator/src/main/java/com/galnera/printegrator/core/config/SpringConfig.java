/*
 * Builds the shared beans for the whole core package: a JSON mapper, an HTTP client with timeouts
 * and the header interceptor, a one-thread polling scheduler, two one-thread executors for the
 * async file and print processors, and the history and statistics services. @EnableAsync makes
 * @Async methods run on the executor whose bean name they give. Property placeholders come from
 * printegrator.properties.
 */
package com.galnera.printegrator.core.config;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.galnera.printegrator.core.consumer.FileProcessor;
import com.galnera.printegrator.core.consumer.PrintProcessor;
import com.galnera.printegrator.core.history.HistoryService;
import com.galnera.printegrator.core.history.IntegrationHistoryService;
import com.galnera.printegrator.core.history.PrintingHistoryService;
import com.galnera.printegrator.core.model.IntegrationHistoryItem;
import com.galnera.printegrator.core.model.PrintingHistoryItem;
import com.galnera.printegrator.core.stats.StatisticsGatherer;
import com.galnera.printegrator.core.stats.StatisticsService;
import com.galnera.printegrator.core.utils.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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

    private static final Logger log = LoggerFactory.getLogger(SpringConfig.class);
    /**
     * Both values are in milliseconds: 15 s to connect and 120 s to wait for data on a read.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 15000;
    private static final int DEFAULT_READ_TIMEOUT = 120000;

    @Bean
    public ObjectMapper defaultObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // Output is pretty-printed, and unknown JSON fields are ignored instead of failing, so
        // server replies that carry extra fields still deserialize.
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }

    @Bean
    public RestTemplate restTemplate(HttpInterceptor interceptor) {
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        requestFactory.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
        requestFactory.setReadTimeout(DEFAULT_READ_TIMEOUT);
        RestTemplate restTemplate = new RestTemplate(requestFactory);
        // The interceptor is attached to this template, so every request made through the injected
        // RestTemplate carries its headers.
        restTemplate.getInterceptors().add(interceptor);
        return restTemplate;
    }

    @Bean
    public ThreadPoolTaskScheduler threadPooledFilePollingScheduler() {
        final ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        // With a pool of one thread, scheduled tasks never overlap, and a slow task delays the
        // next one.
        scheduler.setPoolSize(1);
        scheduler.setWaitForTasksToCompleteOnShutdown(true);
        return scheduler;
    }

    @Bean(name = FileProcessor.EXECUTOR_NAME)
    public TaskExecutor fileProcessorExecutor() {
        return buildTaskExecutor("file-sender");
    }

    @Bean(name = PrintProcessor.EXECUTOR_NAME)
    public TaskExecutor printProcessorExecutor() {
        return buildTaskExecutor("document-fetcher");
    }

    @Bean
    public HistoryService<PrintingHistoryItem> printingHistoryService(ObjectMapper objectMapper, FileUtils fileUtils) {
        return new PrintingHistoryService(objectMapper, fileUtils);
    }

    @Bean
    public HistoryService<IntegrationHistoryItem> integrationHistoryService(ObjectMapper objectMapper, FileUtils fileUtils) {
        return new IntegrationHistoryService(objectMapper, fileUtils);
    }

    @Bean
    public StatisticsGatherer statisticsGatherer() {
        return new StatisticsService();
    }

    private TaskExecutor buildTaskExecutor(String threadNamePrefix) {
        final ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setThreadNamePrefix(threadNamePrefix);
        // Core and max size are both 1, so jobs run one after another in submission order while
        // later ones wait in the queue. The queue is unbounded by default. On shutdown, running
        // and queued tasks are allowed to finish.
        executor.setMaxPoolSize(1);
        executor.setCorePoolSize(1);
        executor.setWaitForTasksToCompleteOnShutdown(true);
        return executor;
    }
}
