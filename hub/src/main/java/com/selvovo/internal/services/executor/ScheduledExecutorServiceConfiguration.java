/*
 * Sets up one scheduled executor per scope (application, REST and processing), each built by the
 * user-context-aware factory. It also exposes a ProcessingProxy over them as the primary,
 * unqualified ScheduledExecutorService. The proxy is given a map from scope annotation to executor
 * class, plus one more class outside the map. The processing pool's size comes from a
 * ThreadPoolCalculator, while the other two executors use a fixed value.
 */
package com.selvovo.internal.services.executor;

import com.google.common.collect.ImmutableMap;
import com.selvovo.hub.executor.HubThreadFactory;
import com.selvovo.hub.proxy.ProcessingProxy;
import com.selvovo.hub.scheduler.threadpool.ThreadPoolCalculator;
import com.selvovo.hub.scheduler.threadpool.ThreadPoolCalculatorFactory;
import com.selvovo.hub.scope.ApplicationScope;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.scope.RefreshOnProcessingRestart;
import com.selvovo.hub.usercontext.ApplicationUserContextAwareScheduledThreadPoolExecutor;
import com.selvovo.hub.usercontext.ProcessingUserContextAwareScheduledThreadPoolExecutor;
import com.selvovo.hub.usercontext.RestUserContextAwareScheduledThreadPoolExecutor;
import com.selvovo.hub.usercontext.UserContextAwareScheduledThreadPoolExecutorFactory;
import com.selvovo.internal.services.activity.RestScope;

import java.lang.annotation.Annotation;
import java.util.concurrent.ScheduledExecutorService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
public class ScheduledExecutorServiceConfiguration {

    private static final long PROCESSING_MAX_THREADS_PER_CORE = 20;
    private static final long PROCESSING_MIN_THREADS = 20;

    @Bean
    public ProcessingProxy<ScheduledExecutorService> proxyScheduledExecutorService() {
        // ProcessingScope maps to the processing executor class and RestScope to the REST one; the
        // application executor class is passed as the third argument, outside the map.
        return new ProcessingProxy<>(ScheduledExecutorService.class, ImmutableMap.<Class<? extends Annotation>, Class<? extends ScheduledExecutorService>> of(
                ProcessingScope.class, ProcessingUserContextAwareScheduledThreadPoolExecutor.class, RestScope.class,
                RestUserContextAwareScheduledThreadPoolExecutor.class), ApplicationUserContextAwareScheduledThreadPoolExecutor.class);
    }

    @Bean
    @Primary
    public ScheduledExecutorService scheduledExecutorService() {
        // Calling the @Bean method here goes through Spring's configuration proxy, so it reuses
        // the one ProcessingProxy bean rather than building a new one. @Primary makes this the
        // bean injected wherever a ScheduledExecutorService is asked for without a scope
        // qualifier.
        return proxyScheduledExecutorService().getObject();
    }

    @Bean
    @ApplicationScope
    @RefreshOnApplicationRestart
    public ApplicationUserContextAwareScheduledThreadPoolExecutor applicationScheduledExecutorService(
            UserContextAwareScheduledThreadPoolExecutorFactory factory) {
        // The application and REST executors get a fixed 3, unlike the processing executor, whose
        // size is computed.
        return factory.createApplicationExecutor(3, HubThreadFactory.create("Default"));
    }

    @Bean
    @RestScope
    @RefreshOnApplicationRestart
    public RestUserContextAwareScheduledThreadPoolExecutor restScheduledExecutorService(
            UserContextAwareScheduledThreadPoolExecutorFactory factory) {
        return factory.createRestExecutor(3, HubThreadFactory.create("RestService"));
    }

    @Bean
    @ProcessingScope
    @RefreshOnProcessingRestart
    public ProcessingUserContextAwareScheduledThreadPoolExecutor processingScheduledExecutorService(
            UserContextAwareScheduledThreadPoolExecutorFactory factory,
            ThreadPoolCalculatorFactory threadPoolCalculatorFactory) {

        // The calculator gets the floor and per-core constants, both 20, and the PROCESSING pool
        // type.
        ThreadPoolCalculator threadPoolCalculator = threadPoolCalculatorFactory.create(PROCESSING_MIN_THREADS,
                PROCESSING_MAX_THREADS_PER_CORE, ThreadPoolCalculatorFactory.PoolType.PROCESSING);
        // The size is computed once, each time this bean is created.
        int poolSize = threadPoolCalculator.calculatePoolSize();

        return factory.createProcessingExecutor(poolSize, HubThreadFactory.create("ProcessingService"));
    }
}
