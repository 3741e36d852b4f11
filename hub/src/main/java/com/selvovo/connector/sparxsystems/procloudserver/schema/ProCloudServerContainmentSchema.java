/*
 * Defines the containment schema's required parent link, mapped to the parent field template,
 * whose target must have a type id belonging to an artifact type flagged as a container; the
 * allowed ids are collected once, when the class loads.
 */
package com.selvovo.connector.sparxsystems.procloudserver.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.containment.DefineContainmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.sparxsystems.procloudserver.options.ProCloudServerArtifactType;

import java.util.stream.Collectors;

/**
 * The field is a static constant, so every instance shares the same allowed-type list.
 */
public class ProCloudServerContainmentSchema extends DefineContainmentSchemaOperation {

	// The parent must be an artifact of a container type.
	public static final Field<ContainerLink> PARENT_ARTIFACT = Fields.newContainerLinkField()
			.mapsTo(ProCloudServerFieldTemplates.PARENT)
					.requiresTargetAttributeValue(ArtifactFields.TYPE,
							ProCloudServerArtifactType.allTypes().stream().filter(type -> type.isContainer())
									.map(type -> type.toValueWithLabel().getId()).collect(Collectors.toList()))
					.required().create();
}
