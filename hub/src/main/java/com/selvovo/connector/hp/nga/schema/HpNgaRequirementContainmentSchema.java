/*
 * Supplies the containment schema for requirement types. The annotation limits the operation to
 * scopes where IsRequirementType holds. It keeps every field of the scope's existing schema and
 * appends a required container link with identity parent. That link depends on the schema's type
 * field and accepts only targets whose type attribute is the requirement folder id.
 */
package com.selvovo.connector.hp.nga.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.containment.DefineContainmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.hp.nga.HpNgaEntityType;

import java.util.List;
import java.util.stream.Collectors;

@ConditionalOperation(IsRequirementType.class)
public class HpNgaRequirementContainmentSchema extends DefineContainmentSchemaOperation {

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// The stream collects into a new list, so appending the parent field does not touch the
		// scope's own field list.
		final List<Field<?>> fields = scope.getSchema().getFields().stream().collect(Collectors.toList());
		fields.add(createParentField(scope));

		return fields;
	}

	private Field<?> createParentField(ArtifactSchemaScope scope) {
		// getFieldChecked reads the type field that the parent link is made to depend on.
		final Field<?> entityField = scope.getSchema().getFieldChecked(StandardFields.TYPE);
		final List<String> targetTypes = ImmutableList
				.of(HpNgaEntityType.HpNgaSupportedEntityType.REQUIREMENT_FOLDER.getId());
		Field<?> parentField = Fields.newContainerLinkField().identity("parent").label("Parent")
				.mapsTo(HpNgaFieldTemplates.REQUIREMENT_PARENT).required().dependsOn(entityField)
				.requiresTargetAttributeValue(ArtifactFields.TYPE, targetTypes).create();
		return parentField;
	}

}
