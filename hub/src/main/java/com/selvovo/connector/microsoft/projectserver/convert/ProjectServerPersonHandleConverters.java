/*
 * Converts between Project Server person identifiers and PersonHandle. Three entity-side
 * converters turn an AssignmentWithResource, a String or a UUID into a handle. Each passes a
 * string id to the shared toPersonHandle, which builds the handle with its injected
 * PersonHandleBuilder. On the model side, one converter reads the handle's PersonFields.ID back as
 * a UUID. Another builds a SOAP Assignment from the handle's id together with the owning entity's
 * project and task ids.
 */
package com.selvovo.connector.microsoft.projectserver.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.microsoft.projectserver.model.rest.AssignmentWithResource;
import com.selvovo.connector.microsoft.projectserver.model.soap.Assignment;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldTemplates;

import java.util.UUID;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class ProjectServerPersonHandleConverters {

	/**
	 * The handle carries only the id; no other person attributes are set.
	 */
	private static PersonHandle toPersonHandle(String id, PersonHandleBuilder builder) {
		return builder.id(id).create();
	}

	static class AssignmentWithResourceToPersonHandleConverter implements
			ToEntityValueConverter<AssignmentWithResource, PersonHandle> {
		@Inject
		private PersonHandleBuilder personHandleBuilder;

		@Override
		public @Nullable
		PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, AssignmentWithResource value) {
			// The resource UUID is stored in its string form, matching what the UUID converter
			// produces.
			return ProjectServerPersonHandleConverters.toPersonHandle(value.getResourceUid().toString(),
					personHandleBuilder);
		}
	}

	static class StringToPersonHandleConverter implements ToEntityValueConverter<String, PersonHandle> {
		@Inject
		private PersonHandleBuilder personHandleBuilder;

		@Override
		public @Nullable
		PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, String value) {
			// The string is used as the id unchanged, with no check that it is a UUID.
			return ProjectServerPersonHandleConverters.toPersonHandle(value, personHandleBuilder);
		}
	}

	static class UUIDToPersonHandleConverter implements ToEntityValueConverter<UUID, PersonHandle>,
			ToModelValueConverter<PersonHandle, UUID> {
		@Inject
		private PersonHandleBuilder personHandleBuilder;

		@Inject
		private Conversions conversions;

		@Override
		public @Nullable
		PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, UUID value) {
			return ProjectServerPersonHandleConverters.toPersonHandle(value.toString(), personHandleBuilder);
		}

		@Override
		public @Nullable
		UUID toModelValue(Entity entity, Field<PersonHandle> field, PersonHandle value) {
			// The conversion reads the handle's ID and turns it back into a UUID, the reverse of
			// toEntityValue above.
			return conversions.forEntity(value).convertValueOf(PersonFields.ID).to(UUID.class);
		}
	}

	static class PersonHandleToAssignmentConverter implements ToModelValueConverter<PersonHandle, Assignment> {

		@Inject
		private Conversions conversions;

		@Override
		public @Nullable
		Assignment toModelValue(Entity entity, Field<PersonHandle> field, PersonHandle value) {
			// The resource id comes from the person handle, while the project and task ids come
			// from the entity being converted.
			UUID resourceId = conversions.forEntity(value).convertValueOf(PersonFields.ID).to(UUID.class);
			ToModelValueConversion conversion = conversions.forEntity(entity);
			UUID projectId = conversion.convertValueOf(ArtifactFields.PROJECT).to(UUID.class);
			UUID taskId = conversion.convertValueOf(ProjectServerFieldTemplates.ID).to(UUID.class);
			// The Assignment constructor takes the ids in the order project, task, resource.
			return new Assignment(projectId, taskId, resourceId);
		}
	}
}
