/*
 * Registers exponential backoff as the Spring bean that sets the delay between event processing
 * attempts.
 */
package com.selvovo.internal.services.artifact.event;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProcessingDelayStrategyConfiguration {
	@Bean
	public ProcessingDelayStrategy processingDelayStrategy() {
        return ProcessingDelayStrategy.withExponentialBackoff();
	}
}
