/*
 * Adds a test-suite link field to the schema of automated and manual tests, as chosen by
 * IsAutomatedOrManualTestType. It copies the current schema's fields into a new list, appends a
 * link field that depends on the type field, and returns the combined list.
 */
package com.selvovo.connector.hp.nga.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.containment.DefineContainmentSchemaOperation;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Allows linking tests to test suites.
 */
@ConditionalOperation(IsAutomatedOrManualTestType.class)
public class HpNgaTestLinkContainmentSchema extends DefineContainmentSchemaOperation {

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// Streaming into a new list leaves the scope's own schema untouched when the link field is
		// appended below.
		List<Field<?>> fields = scope.getSchema().getFields().stream().collect(Collectors.toList());
		
		// The link field is tied to the type field, so its definition follows the entity's type.
		Field<?> entityField = scope.getSchema().getFieldChecked(StandardFields.TYPE);

		fields.add(HpNgaFieldBuilders.getTestSuiteLinkFieldBuilder().dependsOn(entityField).create());

		return fields;
	}
	
}
