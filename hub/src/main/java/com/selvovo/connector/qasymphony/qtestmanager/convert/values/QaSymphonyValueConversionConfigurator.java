/*
 * Registers this connector's value conversions with the conversion configuration: one null-value
 * strategy and the converter classes that map values between the model and entity types. The
 * nested link converter turns a model object into an artifact link whose target handle is typed as
 * a module. It shares the project with the entity and is marked as having no parent test run.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.connector.qasymphony.qtestmanager.convert.QaSymphonyAttachmentToAttachmentConverter;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyObject;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyArtifactHandleSchema;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

	@Override
	public void configure(ValueConversionConfiguration configurable) {
		// The null-value strategy decides what stands in for missing values before any converter
		// sees them.
		configurable.registerNullValueStrategy(QaSymphonyNullValueConverter.class);

		configurable.registerConverter(QaSymphonyModelObjectRevisionConverter.class);
		configurable.registerConverter(QaSymphonyUriConverter.class);
		configurable.registerConverter(QaSymphonyMultiSelectConverter.class);
		configurable.registerConverter(QaSymphonyDateConverter.class);
		configurable.registerConverter(QaSymphonyStringPersonConverter.class);
		configurable.registerConverter(QaSymphonyLongPersonConverter.class);
		configurable.registerConverter(QaSymphonyMultiPersonConverter.class);
		configurable.registerConverter(QaSymphonyCommentConverter.class);
		configurable.registerConverter(QaSymphonyContainerLinkQaSymphonyLinkConverter.class);
		configurable.registerConverter(QaSymphonyContainerLinkStringConverter.class);
		configurable.registerConverter(QaSymphonyArtifactLinkConverter.class);
		configurable.registerConverter(QaSymphonyAttachmentToAttachmentConverter.class);
		configurable.registerConverter(QaSymphonyArtifactLinkQaSymphonyLinkConverter.class);
		configurable.registerConverter(QaSymphonyArtifactLinkQaSymphonyLinkedIdConverter.class);

		// The option converter is registered apart from the others.
		configurable.registerConverter(QaSymphonyOptionConverter.class);
	}

	/**
	 * Builds an artifact link to a module from a model object, using injected builders that hold
	 * state between calls.
	 */
	private static class QaSymphonyArtifactLinkConverter
			implements ToEntityValueConverter<QaSymphonyObject, ArtifactLink> {
		@Inject
		private ArtifactHandleBuilder handleBuilder;

		@Inject
		private ArtifactLinkBuilder linkBuilder;

		@Inject
		private Conversions conversions;

		@Override
		@Nullable
		public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, QaSymphonyObject value) {
			// The injected builder keeps its attributes across calls, so every attribute the
			// handle needs is set again on each call. The project uses getAttribute, not the
			// checked form, so a missing project is passed along as is.
			handleBuilder
					.setAttribute(ArtifactFields.PROJECT, entity.getAttribute(ArtifactFields.PROJECT));

			// Routes the type and ID through the registered conversions, so they are stored in the
			// form the handle's fields expect instead of as raw strings or numbers.
			ToEntityValueConversion conversion = conversions.forEntity(handleBuilder);
			conversion.convert(QaSymphonyTypeIds.MODULE.toString()).applyTo(ArtifactFields.TYPE);
			conversion.convert(value.getId()).applyTo(QaSymphonyFieldTemplates.ID);

			// Marks that a parent test run ID does not apply to a module handle, so the field is
			// not left unset.
			handleBuilder.setAttribute(QaSymphonyFieldTemplates.PARENT_TEST_RUN_ID,
					QaSymphonyArtifactHandleSchema.HANDLE_PARENT_ID_NOT_APPLICABLE);

			// The handle is built first and then used as the link's target.
			return linkBuilder.target(handleBuilder.create()).create();
		}
	}
}
