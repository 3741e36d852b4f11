/*
 * Converts between a task id string and an ArtifactLink, in both directions. On the way into an
 * entity, MapToArtifactLinkConverter fills the injected handle builder with the source entity's
 * project and the given id, then wraps the finished handle as the link target. On the way out to
 * the model, ArtifactLinkToStringConverter reads the target's ID attribute and returns it as a
 * canonical UUID string. An ID that is not in UUID form is reported as
 * LinkedArtifactNotFoundException.
 */
package com.selvovo.connector.microsoft.projectserver.convert;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldTemplates;

import java.util.UUID;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ProjectServerArtifactLinkConverters {
	static class MapToArtifactLinkConverter implements ToEntityValueConverter<String, ArtifactLink> {

		@Inject
		private ArtifactHandleBuilder handleBuilder;

		@Inject
		private ArtifactLinkBuilder linkBuilder;

		@Inject
		private Conversions conversions;

		@Override
		public @Nullable
		ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, String value) {
			// The conversion writes into handleBuilder, so the applyTo below sets ID on the same
			// builder that receives PROJECT.
			ToEntityValueConversion conversion = conversions.forEntity(handleBuilder);
			// The project is copied from the source entity, so the target is always addressed
			// within the source's project.
			ValueWithLabel project = entity.getAttributeChecked(ArtifactFields.PROJECT);

			handleBuilder.setAttribute(ArtifactFields.PROJECT, project);
			// The link target is identified by the project and the task id only.
			conversion.convert(value).applyTo(ProjectServerFieldTemplates.ID);
			// Both attributes must be set before create() is called, because the handle is built
			// from whatever the builder holds at that point.
			return linkBuilder.target(handleBuilder.create()).create();
		}
	}

	static class ArtifactLinkToStringConverter implements ToModelValueConverter<ArtifactLink, String> {
		@Override
		public @Nullable
		String toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink value) {
			try {
				// Parsing and reprinting normalises the id; for example, uppercase hex digits come
				// back lowercase.
				return UUID.fromString(value.getTarget().getAttributeChecked(ProjectServerFieldTemplates.ID))
						.toString();
			} catch (IllegalArgumentException e) {
				// UUID.fromString throws IllegalArgumentException for malformed text, and that is
				// rethrown here as a missing link target.
				throw new LinkedArtifactNotFoundException("Failed to create a link", e);
			}
		}
	}
}
