/*
 * Decides whether the artifact that an ArtifactLink points at is the source of an integration
 * whose style is work item synchronization or containment synchronization. Each call to test lists
 * all integrations and keeps only those two styles. It then loads the target artifact from the
 * repository that owns the link's target handle, leaving out comments, attachments and worklogs.
 * It answers true only if that artifact was found and at least one kept integration reports it as
 * a source.
 */
package com.selvovo.internal.hub.sync.links;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.internal.hub.sync.SynchronizationIntegrationStylesConfiguration.CONTAINMENT_SYNCHRONIZATION_INTEGRATION_STYLE;
import static com.selvovo.internal.hub.sync.SynchronizationIntegrationStylesConfiguration.WORK_ITEM_SYNCHRONIZATION_INTEGRATION_STYLE;
import static java.util.stream.Collectors.toList;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.services.integration.IntegrationArtifactService;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Predicate to determine if the artifact an {@link ArtifactLink} points to is the source of a synchronization
 * integration.
 */
@Component
public class ArtifactLinkSourceOfSynchronizationIntegrationPredicate implements Predicate<ArtifactLink> {
    private final IntegrationService integrationService;
    private final IntegrationArtifactService integrationArtifactService;
    private final ArtifactServiceLocator artifactServiceLocator;

    @Inject
    ArtifactLinkSourceOfSynchronizationIntegrationPredicate(
            final IntegrationService integrationService,
            final IntegrationArtifactService integrationArtifactService,
            final ArtifactServiceLocator artifactServiceLocator) {
        // Only the integration service is null-checked here; the other two collaborators are
        // stored as given.
        this.integrationService = checkNotNull(integrationService);
        this.integrationArtifactService = integrationArtifactService;
        this.artifactServiceLocator = artifactServiceLocator;
    }

    @Override
    public boolean test(@Nullable ArtifactLink item) {
        // Despite the @Nullable annotation, a null link throws NullPointerException here rather
        // than returning false.
        ArtifactLink link = checkNotNull(item);
        // Integrations are listed again on every call, with no caching between calls, so a newly
        // added synchronization integration is seen on the next test.
        List<Integration> integrations = getSyncIntegrations();
        Optional<Artifact> linkedArtifact = retrieveLinkedArtifact(link);
        // This short-circuits, so when the artifact could not be retrieved no integration is asked
        // and the answer is false.
        return linkedArtifact.isPresent() && willArtifactSynchronize(linkedArtifact.get(), integrations);
    }

    private List<Integration> getSyncIntegrations() {
        return integrationService
                .list()
                .stream()
                .filter(integration -> isSynchronizationIntegration(integration))
                .collect(toList());
    }

    private Optional<Artifact> retrieveLinkedArtifact(ArtifactLink link) {
        try {
            // The artifact service is chosen per link from the target's repository handle, so
            // links into different repositories are served by different services.
            ArtifactService artifactService =
                    artifactServiceLocator.getArtifactService(link.getTarget().getRepositoryHandle());
            // The profile restricts retrieval to what the source check needs, leaving out the
            // excluded component types.
            Artifact artifact = artifactService
                    .retrieveArtifact(link.getTarget(), excludeCommentsAndAttachments(artifactService));
            return Optional.of(artifact);
        } catch (ArtifactNotFoundException | PermissionDeniedException e) {
            // Not-found and permission-denied both become an empty result, which makes test return
            // false; any other exception propagates to the caller.
            return Optional.empty();
        }
    }

    private ArtifactProfile excludeCommentsAndAttachments(ArtifactService artifactService) {
        // A block-list profile lists the component types to drop; here those are comments,
        // attachments and worklogs.
        return artifactService
                .newArtifactProfileBuilder()
                .asBlockList()
                .excludeComponentType(Comment.class, Attachment.class, Worklog.class)
                .create();
    }

    private boolean willArtifactSynchronize(Artifact artifact, List<Integration> integrations) {
        // anyMatch stops at the first integration that claims the artifact as its source; an empty
        // integration list yields false.
        return integrations
                .stream()
                .anyMatch(integration -> {
                    return integrationArtifactService.isArtifactSourceOfIntegration(integration, artifact);
                });
    }

    private boolean isSynchronizationIntegration(final Integration integration) {
        // Integrations are matched by the id of their style, so only the two synchronization
        // styles pass and every other style is filtered out.
        String integrationStyleId = integration.getIntegrationStyle().getId();
        return integrationStyleId.equals(WORK_ITEM_SYNCHRONIZATION_INTEGRATION_STYLE.getId())
                || integrationStyleId.equals(CONTAINMENT_SYNCHRONIZATION_INTEGRATION_STYLE.getId());
    }

}
