/*
 * Passes a source/target pair to an observer only when the license grants
 * INTEGRATION_ARTIFACT_OBSERVER. The feature's data is a class, and the observer is the Spring
 * bean of that class. Any exception the observer throws is logged and not rethrown, so a failing
 * observer does not interrupt the caller.
 */
package com.selvovo.services.license;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.Entity;
import com.selvovo.hub.license.LicensedFeatureService;

import java.text.MessageFormat;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class IntegrationArtifactObserverExecutor {
    private final Logger logger = LoggerFactory.getLogger(IntegrationArtifactObserverExecutor.class);

    private final LicensedFeatureService licensedFeatureService;
    private final ApplicationContext applicationContext;

    public void artifactProcessedWithChanges(Entity source, Artifact target) {
        // If the feature has no licensed data, the call does nothing. The bean is looked up again
        // on each call, so the context's scope for that bean decides which instance is used.
        licensedFeatureService.getLicensedFeatureData(HubFeatures.INTEGRATION_ARTIFACT_OBSERVER)
                .ifPresent(
                        observerClass -> notifyObserver(source, target,
                                (IntegrationArtifactObserver) applicationContext.getBean(
                                        observerClass)));
    }

    private void notifyObserver(Entity source, Artifact target, IntegrationArtifactObserver observer) {
        try {
            observer.artifactProcessedWithChanges(source, target);
        } catch (Exception e) {
            // The source is only an Entity. If it is also an Artifact it is logged by handle;
            // otherwise the entity itself is formatted into the message.
            logger.error(MessageFormat.format("Error occurred in observer for artifacts: {0}, {1}",
                    (source instanceof Artifact ? ((Artifact) source).toHandle() : source), target.toHandle()), e);
        }
    }
}
