/*
 * Defines the containment schema for a scope: the containment project field plus a
 * parent-container link field. createParentField builds the link on the parent-container template
 * and makes it depend on the project. When the artifact service lists any types for the scope, it
 * also limits parents to artifacts whose type carries the container tag.
 */
package com.selvovo.connector.blueprint.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.spi.containment.DefineContainmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.blueprint.BlueprintConstants;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class BlueprintContainmentSchema extends DefineContainmentSchemaOperation {

    /**
     * Lists the artifact types of the scope while the parent field is being built.
     */
    @Inject ArtifactService artifactService; 
    
    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        return ImmutableList.of(BlueprintFields.CONTAINMENT_PROJECT, createParentField(scope));
    }
 
    private Field<?> createParentField(ArtifactSchemaScope scope) {
        
        ContainerLinkFieldBuilder builder = Fields.newContainerLinkField().mapsTo(BlueprintFieldTemplates.PARENT_CONTAINER)
                .property(BlueprintConstants.PROPERTY_IS_STANDARD_FIELD, true)
                .dependsOn(BlueprintFields.PROJECT);
        // When the options list is empty, no restriction is added and the parent link accepts a
        // target of any type.
        Options allTypes = artifactService.listOptions(scope, BlueprintFields.TYPE);
        if (!allTypes.isEmpty()) {
            // parents may only be artifacts of a container type
            builder.requiresTargetAttributeValue(ArtifactFields.TYPE, getFolderIds(allTypes));
        }
        return builder.create();
    }

    /**
     * Keeps the IDs of the types tagged as containers, in option order. For example, options A
     * (tagged) and B (untagged) give ["A"]. If no type carries the tag, the list is empty.
     */
    private List<String> getFolderIds(Options allTypes) {
        return allTypes.toList().stream().filter(vwl->vwl.hasTag(StandardOptionTags.CONTAINER_TYPE)).map(ValueWithLabel::getId).collect(Collectors.toList());
    }

}
