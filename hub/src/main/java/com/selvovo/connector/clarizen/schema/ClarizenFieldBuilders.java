/*
 * Supplies builders for artifact-level fields shared by several schemas: the type, formatted ID,
 * ancestor-program link and worklogs. Each returns an unfinished builder so that callers can add
 * readOnly, volatility and the like before create. The type, ancestor-link and worklog builders
 * set the synthetic property.
 */
package com.selvovo.connector.clarizen.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.spi.schema.WorklogsFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.model.ClarizenTypes;

import java.text.MessageFormat;

public class ClarizenFieldBuilders {

	public static ValueWithLabelFieldBuilder type() {
		return Fields.newValueWithLabelField()
				.mapsTo(ArtifactFields.TYPE)
				.identity("$type")
				.required()
				.property(ClarizenFieldProperties.IS_SYNTHETIC, true);
	}
	
	public static StringFieldBuilder formattedId() {
		return Fields.newStringField()
				.mapsTo(ArtifactFields.FORMATTED_ID)
				.identity("SYSID")
				.required();
	}
	
	public static ContainerLinkFieldBuilder ancestorProgramFieldBuilder(ValueWithLabel type) {
		// The identity embeds the type's ID, so each artifact type gets its own ancestor field;
		// for example, a type with ID "Task" yields "$ancestorProgramForTask". The link may only
		// target artifacts whose type is the program type.
		return Fields.newContainerLinkField().mapsTo(ClarizenFieldTemplates.ANCESTOR_PROGRAM)
				.identity(MessageFormat.format("$ancestorProgramFor{0}", type.getId())).flatHierarchy()
				.requiresTargetAttributeValue(ArtifactFields.TYPE, ClarizenTypes.PROGRAM.getId())
				.property(ClarizenFieldProperties.IS_SYNTHETIC, true);
	}
	
	public static WorklogsFieldBuilder workLogFieldBuilder() {
		return Fields.newWorklogsField().mapsTo(ArtifactFields.WORKLOGS)
				.label("Timesheets").property(ClarizenFieldProperties.IS_SYNTHETIC, true);
	}

}
