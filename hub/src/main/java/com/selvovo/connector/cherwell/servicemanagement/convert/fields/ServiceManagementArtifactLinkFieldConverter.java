/*
 * Maps a one-to-one relationship of a business object to a single artifact link field. canConvert
 * accepts the relationship when its cardinality is "OneToOne" in any letter case and its target id
 * is an option of the artifact type field. createFieldBuilder then builds a link field that may
 * only point at artifacts of that target type. The field is writable only for display names in
 * SUPPORTED_WRITABLE.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert.fields;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectRelationshipDefinition;

import java.util.List;

public class ServiceManagementArtifactLinkFieldConverter implements ServiceManagementRelationshipFieldConverter<ArtifactLink> {

    /**
     * Used by isAllowedTargetType on every canConvert call, so each check goes back to the
     * artifact service for the current type options.
     */
    private final ArtifactService artifactService;

    //@formatter:off
    private static final List<String> SUPPORTED_WRITABLE = ImmutableList.of(       
            "Task Owned by Incident");
    //@formatter:on

    public ServiceManagementArtifactLinkFieldConverter(ArtifactService artifactService) {
        this.artifactService = artifactService;
    }

    @Override
    public boolean canConvert(BusinessObjectRelationshipDefinition relationship) {
        // The cardinality test ignores case, so "onetoone" also matches. A "OneToMany"
        // relationship fails here and is taken by the multi-valued link converter instead.
        return "OneToOne".equalsIgnoreCase(relationship.getCardinality())
                && isAllowedTargetType(artifactService, relationship.getTarget());
    }

    @Override
    public FieldBuilder<ArtifactLink, ?> createFieldBuilder(BusinessObjectRelationshipDefinition relationship,
            ManagedFields managedFields) {
        ArtifactLinkFieldBuilder builder = managedFields.newArtifactLinkField();
        // Links are limited to artifacts whose TYPE value equals the relationship's target id, the
        // same id that canConvert checked against the type options.
        builder.requiresTargetAttributeValue(ArtifactFields.TYPE, relationship.getTarget());
        // The display name must match exactly, including case, unlike the cardinality test. Every
        // other one-to-one relationship becomes a read-only link.
        if (!SUPPORTED_WRITABLE.contains(relationship.getDisplayName())) {
            builder.readOnly();
        }
        return builder;
    }

}
