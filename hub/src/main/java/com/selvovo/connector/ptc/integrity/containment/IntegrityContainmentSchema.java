/*
 * Builds the containment schema for a scope: a required project field, then a type field that
 * depends on project. Only scopes whose type maps to the node role also get a document container
 * link, which depends on type. The dependencies chain project → type → document, so each field is
 * created before the one that needs it and passed in. Every localized display name is read from
 * the current repository state each time the schema is defined.
 */
package com.selvovo.connector.ptc.integrity.containment;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.containment.DefineContainmentSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.convert.fields.IntegrityLocalizedFieldNames;
import com.selvovo.connector.ptc.integrity.model.IntegrityRoleType;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldBuilders;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldNumericalIds;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldProperties;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldTemplates;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

public class IntegrityContainmentSchema extends DefineContainmentSchemaOperation {

	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	protected List<Field<?>> defineSchema(final ArtifactSchemaScope artifactSchemaScope) {
		Field<ValueWithLabel> projectField = projectField();
		Field<ValueWithLabel> typeField = typeField(projectField);

		// A mutable list, so the document field can be appended after project and type.
		ArrayList<Field<?>> schema = Lists.newArrayList(projectField, typeField);
		if (isNodeRoleType(artifactSchemaScope)) {
			schema.add(documentField(typeField));
		}
		return schema;
	}

	private boolean isNodeRoleType(final ArtifactSchemaScope artifactSchemaScope) {
		Optional<IntegrityRoleType> roleType = getRoleType(artifactSchemaScope);
		// A type with no matching role yields an empty Optional, so no document field is added.
		return roleType.isPresent() && IntegrityRoleType.NODE.equals(roleType.get());
	}

	private Optional<IntegrityRoleType> getRoleType(final ArtifactSchemaScope artifactSchemaScope) {
		ValueWithLabel type = artifactSchemaScope.getAttributeChecked(ArtifactFields.TYPE);
		return IntegrityRoleType.fromType(type);
	}

	private Field<ValueWithLabel> projectField() {
		return IntegrityFieldBuilders.project()
				.property(IntegrityFieldProperties.LOCALIZED_FIELD_NAME_KEY,
						IntegrityLocalizedFieldNames.project(repositoryStateProvider.get()))
				.required().create();
	}

	private Field<ValueWithLabel> typeField(final Field<ValueWithLabel> projectField) {
		return IntegrityFieldBuilders.type().property(IntegrityFieldProperties.LOCALIZED_FIELD_NAME_KEY,
				IntegrityLocalizedFieldNames.type(repositoryStateProvider.get())).dependsOn(projectField).create();
	}

	private Field<ContainerLink> documentField(final Field<ValueWithLabel> typeField) {
		return Fields.newContainerLinkField().mapsTo(IntegrityFieldTemplates.DOCUMENT)
				.property(IntegrityFieldProperties.LOCALIZED_FIELD_NAME_KEY,
						IntegrityLocalizedFieldNames.documentId(repositoryStateProvider.get()))
				.identity(IntegrityFieldNumericalIds.DOCUMENT_ID_FIELD_ID.toString()).dependsOn(typeField)
				.flatHierarchy().create();
	}
}
