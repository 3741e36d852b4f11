package com.selvovo.services.association;

import com.selvovo.artifacts.exceptions.ValidationException;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.retry.support.RetryTemplate;

/**
 * The retries with which an export waits for its integration to stop processing.
 */
@Configuration
public class ArtifactAssociationExporterRetryConfiguration {

    @Bean("retry.artifactAssociationProcessingBlocker")
    RetryTemplate artifactAssociationProcessingBlockerRetryTemplate() {
        // Up to 30 attempts with 1000 ms between them, about 29 seconds of waiting. Any other
        // exception fails at once.
        return RetryTemplate.builder().maxAttempts(30).fixedBackoff(1000).retryOn(ValidationException.class).build();
    }
}
