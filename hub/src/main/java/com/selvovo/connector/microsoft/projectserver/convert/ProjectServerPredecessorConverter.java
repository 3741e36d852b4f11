/*
 * Turns a REST predecessor record into an ArtifactLink that points at the predecessor task. The
 * target handle is built from the current entity's project and the predecessor task's id. The
 * predecessor record's own id is stored on the link as TASK_LINK_ID, so the link can be told apart
 * from its target.
 */
package com.selvovo.connector.microsoft.projectserver.convert;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.projectserver.model.rest.ProjectServerPredecessor;
import com.selvovo.connector.microsoft.projectserver.model.rest.Task;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldTemplates;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ProjectServerPredecessorConverter implements
		ToEntityValueConverter<ProjectServerPredecessor, ArtifactLink> {

	@Inject
	private ArtifactHandleBuilder handleBuilder;

	@Inject
	private ArtifactLinkBuilder linkBuilder;

	@Inject
	private Conversions conversions;

	@Override
	public @Nullable
	ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, ProjectServerPredecessor value) {
		Task predecessorTask = value.getPredecessorTask();
		// A predecessor without a task yields no link at all, rather than a link with no target.
		if (predecessorTask == null) {
			return null;
		}
		ToEntityValueConversion conversion = conversions.forEntity(handleBuilder);
		ValueWithLabel project = entity.getAttributeChecked(ArtifactFields.PROJECT);

		// The predecessor is assumed to be in the same project as the current entity.
		handleBuilder.setAttribute(ArtifactFields.PROJECT, project);
		// The link target is identified by the project and the predecessor task id only.
		conversion.convert(predecessorTask.getId()).applyTo(ProjectServerFieldTemplates.ID);

		// This is the id of the predecessor relation itself, not the id of the predecessor task.
		linkBuilder.setAttribute(ProjectServerFieldTemplates.TASK_LINK_ID, value.getId());
		return linkBuilder.target(handleBuilder.create()).create();
	}
}
