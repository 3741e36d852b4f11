/*
 * Answers capability questions, one schema scope at a time, for Pro Cloud Server artifacts.
 * Create, update and delete are reported as unsupported when the scope's type attribute has the id
 * "Diagram", and as supported for every other type. Search results are always reported as
 * available in modification order. Sub-second revision resolution and stale artifact detection are
 * always reported as unsupported. Change detection is marked as unavailable for the tag fields
 * built for the injected repository, for comments and for fields whose component type is
 * ArtifactLink.
 */
package com.selvovo.connector.sparxsystems.procloudserver;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerArtifactSchemaScope;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldBuilders;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class ProCloudServerArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

    /**
     * Passed to getTagFieldBuilders so that the tag fields excluded from change detection match
     * the repository being served.
     */
    @Inject
    private ArtifactRepository repository;

    @Override
    protected boolean supportsSubSecondRevisionResolution(ArtifactSchemaScope artifactSchemaScope) {
        return false;
    }

    @Override
    protected boolean supportsStaleArtifactDetection(ArtifactSchemaScope artifactSchemaScope) {
        return false;
    }

    /**
     * Builds each tag field only to read its identity, so any builder returned for the repository
     * is excluded from change detection without further changes here. The scope argument is
     * ignored, so the same exclusions apply to every artifact type.
     */
    @Override
    protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
        ChangeDetectionSupport support) {
        // get the field identities
        List<Field<?>> tagFields = ProCloudServerFieldBuilders.getTagFieldBuilders(repository).stream()
            .map(FieldBuilder::create)
            .collect(Collectors.toList());

        // for now, we cannot detect changes for any of the tag fields.
        tagFields.forEach(tagField -> support.cannotDetectChangesForFieldWithIdentity(tagField.getIdentity()));

        // for now, we cannot detect changes for any of the comments.
        support.cannotDetectChangesForFieldWithFieldTemplate(ArtifactFields.COMMENTS);

        // for now, we cannot detect changes for any of the links.
        support.cannotDetectChangesForFieldsOfComponentType(ArtifactLink.class);

    }

    @Override
    protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope, SearchType searchType) {
        return true;
    }

    @Override
    protected boolean supportsCreateArtifact(ArtifactSchemaScope artifactSchemaScope) {
        return !isDiagram(artifactSchemaScope);
    }

    /**
     * Compares the id, not the label, of the scope's TYPE attribute. Calling "Diagram".equals on
     * the literal means a null id gives false and is treated as a non-diagram. For example, a type
     * id of "Diagram" makes create, update and delete all report false.
     */
    private boolean isDiagram(ArtifactSchemaScope artifactSchemaScope) {
        return "Diagram".equals(artifactSchemaScope
            .getAttributeChecked(ProCloudServerArtifactSchemaScope.TYPE).getId());
    }

    @Override
    protected boolean supportsUpdateArtifact(ArtifactSchemaScope artifactSchemaScope) {
        return !isDiagram(artifactSchemaScope);
    }

    @Override
    protected boolean supportsDeleteArtifact(ArtifactSchemaScope artifactSchemaScope) {
        return !isDiagram(artifactSchemaScope);
    }
}
