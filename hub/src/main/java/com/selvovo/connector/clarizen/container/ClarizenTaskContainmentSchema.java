/*
 * Defines the container link fields for tasks, applied only when ClarizenIsTaskType holds. Like
 * the milestone and project schemas, it pairs a PROGRAM-typed ancestor program with a
 * PROJECT-typed parent that depends on it.
 */
package com.selvovo.connector.clarizen.container;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.containment.DefineContainmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.clarizen.model.ClarizenTypes;
import com.selvovo.connector.clarizen.schema.ClarizenFieldProperties;
import com.selvovo.connector.clarizen.schema.ClarizenFieldTemplates;

import java.text.MessageFormat;

@ConditionalOperation(ClarizenIsTaskType.class)
public class ClarizenTaskContainmentSchema extends DefineContainmentSchemaOperation {

	/**
	 * Unlike the milestone and project versions, this field sets the IS_SYNTHETIC property to
	 * true; its type restriction and flatHierarchy match theirs.
	 */
	public final static Field<ContainerLink> ANCESTOR_PROGRAM = Fields.newContainerLinkField() //
			.mapsTo(ClarizenFieldTemplates.ANCESTOR_PROGRAM) //
			.identity(MessageFormat.format("$ancestorProgramFor{0}", ClarizenTypes.TASK.getId())) //
			.requiresTargetAttributeValue(ArtifactFields.TYPE, ClarizenTypes.PROGRAM.getId()) //
			.property(ClarizenFieldProperties.IS_SYNTHETIC, true) //
			.flatHierarchy() //
			.create();

	/**
	 * The identity embeds the task type id, so it differs from the milestone and project parent
	 * fields that map to the same template.
	 */
	public final static Field<ContainerLink> PARENT_ARTIFACT = Fields.newContainerLinkField() //
			.mapsTo(ClarizenFieldTemplates.PARENT_PROJECT_TASK_MILESTONE) //
			.identity(MessageFormat.format("$parentProjectTaskMilestoneFor{0}", ClarizenTypes.TASK.getId())) //
			.requiresTargetAttributeValue(ArtifactFields.TYPE, ClarizenTypes.PROJECT.getId()) //
			.dependsOn(ANCESTOR_PROGRAM) //
			.create();

}
