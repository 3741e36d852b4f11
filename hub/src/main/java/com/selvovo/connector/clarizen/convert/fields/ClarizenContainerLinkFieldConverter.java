package com.selvovo.connector.clarizen.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.model.ClarizenField;
import com.selvovo.connector.clarizen.model.ClarizenTypes;
import com.selvovo.connector.clarizen.schema.ClarizenFieldTemplates;
import com.selvovo.connector.clarizen.schema.ClarizenSchemaRetrievalType;

import java.text.MessageFormat;

/**
 * Handles fields that are to projects and tasks, and the like, and indicates a container relationship
 * 
 */
public class ClarizenContainerLinkFieldConverter extends ClarizenFieldConverter<ContainerLink> {

	@Override
	boolean canConvert(ClarizenField field, ValueWithLabel type) {
		return isLinkField(field) && isContainerLinkField(field, type);
	}

	/**
	 * Only the Parent field of a project, task or milestone is a container link. Parent fields of
	 * other types fall to the artifact link converter.
	 */
	static boolean isContainerLinkField(ClarizenField field, ValueWithLabel type) {
		// any reference to anything and it's the Parent property
		return (ClarizenTypes.isProject(type) || ClarizenTypes.isTask(type) || ClarizenTypes.isMilestone(type))
				&& isParentField(field);
	}

	/**
	 * constructs the field - assumes canConvert has already passed. This method is free to throw runtime exceptions if
	 * an unexpected condition is met.
	 */
	@Override
	FieldBuilder<ContainerLink, ?> createFieldBuilder(ClarizenField field, ValueWithLabel type) {
		ContainerLinkFieldBuilder fieldBuilder = Fields.newContainerLinkField();
		// Identity includes the type id, e.g. "$parentProjectTaskMilestoneForTask", so each type
		// gets its own container field.
		fieldBuilder.mapsTo(ClarizenFieldTemplates.PARENT_PROJECT_TASK_MILESTONE);
		fieldBuilder.identity(MessageFormat.format("$parentProjectTaskMilestoneFor{0}", type.getId()));

		// Projects and milestones may only be contained by a project. Tasks may sit under a
		// project, task or milestone. Other types add no target restriction.
		if (ClarizenTypes.isProject(type)) {
			fieldBuilder.requiresTargetAttributeValue(ArtifactFields.TYPE, ClarizenTypes.PROJECT.getId());
		} else if (ClarizenTypes.isMilestone(type)) {
			fieldBuilder.requiresTargetAttributeValue(ArtifactFields.TYPE, ClarizenTypes.PROJECT.getId());
		} else if (ClarizenTypes.isTask(type)) {
			fieldBuilder.requiresTargetAttributeValue(ArtifactFields.TYPE, ClarizenTypes.PROJECT.getId(),
					ClarizenTypes.TASK.getId(), ClarizenTypes.MILESTONE.getId());
		}
		return fieldBuilder;
	}

	@Override
	protected boolean isReadOnly(ClarizenField field, ValueWithLabel type, ClarizenSchemaRetrievalType schemaType) {
		// the parent link is always editable
		return false;
	}

	@Override
	protected boolean isRequired(ClarizenField field, ClarizenSchemaRetrievalType schemaType, ValueWithLabel type) {
		// milestones always need a parent, except when searching
		if (ClarizenTypes.isMilestone(type) && !schemaType.equals(ClarizenSchemaRetrievalType.QUERY_SEARCH_SCHEMA)) {
			return true;
		}
		return super.isRequired(field, schemaType, type);
	}

}
