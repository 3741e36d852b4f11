/*
 * Handles each partial artifact returned by the summary search. It finds the artifact service for
 * the result's repository, builds a profile for that repository limited to TYPES_TO_RETRIEVE,
 * loads the full artifact with that profile and stores it in the summary cache. One instance
 * serves every batch and holds only injected services.
 */
package com.selvovo.hub.collection.artifacts.process;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.repository.artifact.ArtifactProfileProvider;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.artifact.ArtifactSummaryCacheStorageService;
import com.selvovo.hub.type.ValueType;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
class ArtifactSummaryStorageProcessPartialArtifactVisitor extends PartialArtifactVisitor {
    
    /**
     * Text, rich text, and single- and multi-valued labelled values; only fields of these types
     * are loaded.
     */
    private static final List<ValueType<?>> TYPES_TO_RETRIEVE = ImmutableList.of(ValueType.create(String.class),
            ValueType.create(RichText.class), ValueType.create(ValueWithLabel.class),
            ValueType.createMultiValueType(ValueWithLabel.class));

    private final ArtifactSummaryCacheStorageService artifactSummaryCacheStorageService;
    private final ArtifactServiceLocator artifactServiceLocator;
    private final ArtifactProfileProvider artifactProfileProvider;

    /**
     * Returns true for every result; a failing lookup, retrieval or store is not caught here and
     * leaves the method as an exception.
     */
    @Override
    public boolean accept(PartialArtifact result) {
        ArtifactService artifactService = artifactServiceLocator.getArtifactService(result.getRepositoryHandle());
        // The profile is built for each result from that result's own repository handle.
        ArtifactProfile profile = artifactProfileProvider.createProfileOnlyIncludingTypes(result.getRepositoryHandle(),
                TYPES_TO_RETRIEVE); 
        Artifact artifact = artifactService.retrieveArtifact(result.toHandle(), profile);
        artifactSummaryCacheStorageService.store(artifact);
        return true;
    }

    public ArtifactSummaryStorageProcessPartialArtifactVisitor(ArtifactSummaryCacheStorageService artifactSummaryCacheStorageService,
            ArtifactServiceLocator artifactServiceLocator,
            ArtifactProfileProvider artifactProfileProvider) {
        super();
        this.artifactSummaryCacheStorageService = artifactSummaryCacheStorageService;
        this.artifactServiceLocator = artifactServiceLocator;
        this.artifactProfileProvider = artifactProfileProvider;
    }
    
}
