/*
 * Contract for turning a relationship definition into a link field. It includes a shared check
 * that the relationship's target is a known artifact type.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert.fields;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectRelationshipDefinition;

public interface ServiceManagementRelationshipFieldConverter<T> {
    public boolean canConvert(BusinessObjectRelationshipDefinition definition);

    public FieldBuilder<T, ?> createFieldBuilder(BusinessObjectRelationshipDefinition definition,
            ManagedFields managedFields);

    /**
     * Reads the current schema scope, lists the options of its TYPE field, and returns true when
     * an option with this id exists. A null from getValueById means the id is not found. Each call
     * makes these service calls again.
     */
    default boolean isAllowedTargetType(ArtifactService artifactService, String targetId) {
        ArtifactSchemaScope artSchemaScope = artifactService.getArtifactSchemaScope();
        Options typeOptions = artifactService.listOptions(artSchemaScope,
                artSchemaScope.getSchema().getFieldChecked(ArtifactFields.TYPE));
        return typeOptions.getValueById(targetId) != null;
    }
}
