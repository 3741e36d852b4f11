/*
 * Defines the container link fields for projects, applied only when ClarizenIsProjectType holds.
 * It pairs an ancestor program, restricted to PROGRAM targets, with a parent restricted to PROJECT
 * targets that depends on that program.
 */
package com.selvovo.connector.clarizen.container;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.containment.DefineContainmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.clarizen.model.ClarizenTypes;
import com.selvovo.connector.clarizen.schema.ClarizenFieldTemplates;

import java.text.MessageFormat;

@ConditionalOperation(ClarizenIsProjectType.class)
public class ClarizenProjectContainmentSchema extends DefineContainmentSchemaOperation {

	public final static Field<ContainerLink> ANCESTOR_PROGRAM = Fields.newContainerLinkField() //
			.mapsTo(ClarizenFieldTemplates.ANCESTOR_PROGRAM) //
			.identity(MessageFormat.format("$ancestorProgramFor{0}", ClarizenTypes.PROJECT.getId())) //
			.requiresTargetAttributeValue(ArtifactFields.TYPE, ClarizenTypes.PROGRAM.getId()) //
			.flatHierarchy() //
			.create();

	/**
	 * Parents must be projects, so projects nest under other projects. The choices come from
	 * ClarizenListProjectContainerOperation, which falls back to the selected program when no
	 * parent is given.
	 */
	public final static Field<ContainerLink> PARENT_ARTIFACT = Fields.newContainerLinkField() //
			.mapsTo(ClarizenFieldTemplates.PARENT_PROJECT_TASK_MILESTONE) //
			.identity(MessageFormat.format("$parentProjectTaskMilestoneFor{0}", ClarizenTypes.PROJECT.getId())) //
			.requiresTargetAttributeValue(ArtifactFields.TYPE, ClarizenTypes.PROJECT.getId()) //
			.dependsOn(ANCESTOR_PROGRAM) //
			.create();

}
