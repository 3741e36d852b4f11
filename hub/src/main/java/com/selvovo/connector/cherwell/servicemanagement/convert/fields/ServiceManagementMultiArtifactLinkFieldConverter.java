/*
 * Maps a one-to-many relationship to a multi-valued artifact link field limited to the
 * relationship's target type. Two display names mark the field as holding child artifacts. Only
 * names in SUPPORTED_WRITABLE stay writable. The checks run one after another on the same builder,
 * and the builder is returned as a list-of-links field builder.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert.fields;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.spi.schema.ArtifactLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectRelationshipDefinition;

import java.util.List;

public class ServiceManagementMultiArtifactLinkFieldConverter
        implements ServiceManagementRelationshipFieldConverter<List<ArtifactLink>> {

    /**
     * Used by isAllowedTargetType, which asks the artifact service for the type options on every
     * canConvert call.
     */
    private final ArtifactService artifactService;

    //@formatter:off
    private static final List<String> SUPPORTED_WRITABLE = ImmutableList.of(       
            "Incident Owns Tasks", 
            "Task Links the Dependent Task", 
            "Major Incident links Similar");
    //@formatter:on

    public ServiceManagementMultiArtifactLinkFieldConverter(ArtifactService artifactService) {
        this.artifactService = artifactService;
    }

    @Override
    public boolean canConvert(BusinessObjectRelationshipDefinition relationship) {
        // Matches "OneToMany" in any letter case. One-to-one relationships go to the single link
        // converter.
        return "OneToMany".equalsIgnoreCase(relationship.getCardinality())
                && isAllowedTargetType(artifactService, relationship.getTarget());
    }

    @Override
    public FieldBuilder<List<ArtifactLink>, ?> createFieldBuilder(
            BusinessObjectRelationshipDefinition relationshipDefinition, ManagedFields managedFields) {
        ArtifactLinkCollectionFieldBuilder builder = managedFields.newMultiValueArtifactLinkField();
        // Every link in the collection must point to an artifact whose TYPE value equals the
        // relationship's target id.
        builder.requiresTargetAttributeValue(ArtifactFields.TYPE, relationshipDefinition.getTarget());
        // Compared ignoring case. "Major Incident links Similar" is writable but not marked as
        // holding children.
        if ("Incident Owns Tasks".equalsIgnoreCase(relationshipDefinition.getDisplayName())
                || "Task Links the Dependent Task".equalsIgnoreCase(relationshipDefinition.getDisplayName())) {
            builder.semantics(StandardFieldSemantics.CHILD_ARTIFACTS);
        }
        // Matched exactly, unlike the check above. For example, "incident owns tasks" in lower
        // case gets CHILD_ARTIFACTS semantics but is still made read-only.
        if (!SUPPORTED_WRITABLE.contains(relationshipDefinition.getDisplayName())) {
            builder.readOnly();
        }

        return (FieldBuilder<List<ArtifactLink>, ?>) builder;
    }
}
