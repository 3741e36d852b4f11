package com.selvovo.internal.hub.state.transfer.imports;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.state.transfer.imports.ArtifactStateImportProcessBuilder;

import java.util.concurrent.Callable;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Wraps one publishEvent call so it can run on an executor, holding the integration, handle and
 * builder given at construction without null checks. The publisher is a private injected field, so
 * the instance must be autowired before call; otherwise call throws NullPointerException on the
 * null publisher.
 */
public class RetrieveArtifactStateEventPublisherCallable implements Callable<Void> {

    private final Integration integration;
    private final ArtifactHandle artifactHandle;
    private final ArtifactStateImportProcessBuilder artifactStateImportProcessBuilder;

    @Inject
    private RetrieveArtifactStateEventPublisher publisher;

    public RetrieveArtifactStateEventPublisherCallable(Integration integration, ArtifactHandle artifactHandle,
            ArtifactStateImportProcessBuilder artifactStateImportProcessBuilder) {
        this.integration = integration;
        this.artifactHandle = artifactHandle;
        this.artifactStateImportProcessBuilder = artifactStateImportProcessBuilder;
    }

    @Override
    public @Nullable Void call() throws Exception {
        publisher.publishEvent(integration, artifactHandle, artifactStateImportProcessBuilder);
        // Void has no instance, so null is the only value call can return.
        return null;
    }
}
