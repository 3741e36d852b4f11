/*
 * Builds one HubExecutorService per scope (application, REST and processing). Each one joins the
 * shared HubExecutor with the ScheduledExecutorService qualified by the same scope.
 */
package com.selvovo.internal.services.executor;

import com.selvovo.hub.executor.DefaultHubExecutorService;
import com.selvovo.hub.executor.HubExecutor;
import com.selvovo.hub.executor.HubExecutorService;
import com.selvovo.hub.scope.ApplicationScope;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.internal.services.activity.RestScope;
import com.selvovo.metrics.MetricsService;

import java.util.concurrent.ScheduledExecutorService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class HubExecutorServiceConfiguration {

    @Bean
    @ApplicationScope
    public HubExecutorService applicationHubExecutorService(HubExecutor executor,
            @ApplicationScope ScheduledExecutorService executorService) {
        return new DefaultHubExecutorService(executor, executorService);
    }

    @Bean
    @RestScope
    public HubExecutorService restHubExecutorService(HubExecutor executor,
            @RestScope ScheduledExecutorService executorService) {
        return new DefaultHubExecutorService(executor, executorService);
    }

    @Bean
    @ProcessingScope
    public HubExecutorService processingHubExecutorService(HubExecutor executor,
            @ProcessingScope ScheduledExecutorService executorService, MetricsService metricsService) {
        DefaultHubExecutorService delegate = new DefaultHubExecutorService(executor, executorService);
        // Only the processing service is wrapped, so only processing jobs feed the submitted,
        // running, completed, duration and delay metrics; callers of the other two get the plain
        // delegate.
        return new InstrumentedExecutorService(metricsService, delegate);
    }
}
