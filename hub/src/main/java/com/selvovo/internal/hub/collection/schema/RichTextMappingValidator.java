/*
 * Checks that the markup languages named in a field mapping's rich text transformation are still
 * registered with MarkupLanguageDiscoveryService. validateMarkupLanguagesExist reads the
 * configuration and checks the source and then the target language name, adding one error per
 * unknown name to a new ValidationStatus. Each error lists the collection-side and model-side
 * field labels, chosen by the mapping direction.
 */
package com.selvovo.internal.hub.collection.schema;

import com.selvovo.artifacts.registry.MarkupLanguageDiscoveryService;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.MappingDirection;
import com.selvovo.hub.transform.RichTextTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

class RichTextMappingValidator {

	private final MarkupLanguageDiscoveryService languageDiscoveryService;
	private final FieldMapping fieldMapping;
	private final MappingDirection direction;

	RichTextMappingValidator(MarkupLanguageDiscoveryService languageDiscoveryService, FieldMapping fieldMapping,
			MappingDirection direction) {
		this.languageDiscoveryService = languageDiscoveryService;
		this.fieldMapping = fieldMapping;
		this.direction = direction;
	}

	public ValidationStatus validateMarkupLanguagesExist() {
		ValidationStatus status = new ValidationStatus();
		// With no rich text configuration, the returned status has no errors.
		getRichTextConfiguration(this.fieldMapping).ifPresent(c -> {
			validateMarkupLanguageExists(status, this.fieldMapping, c.getSourceMarkupLanguageName(), this.direction);
			validateMarkupLanguageExists(status, this.fieldMapping, c.getTargetMarkupLanguageName(), this.direction);
		});
		return status;
	}

	private Optional<RichTextTransformationConfiguration> getRichTextConfiguration(FieldMapping fieldMapping) {
		// The transformation is copied into a builder only to read its configuration. A null
		// transformation, or a configuration of another kind, yields empty.
		return Optional.ofNullable(fieldMapping.getValueTransformation()).map(ValueTransformation::copy)
				.map(ValueTransformationBuilder::getConfiguration)
				.filter(RichTextTransformationConfiguration.class::isInstance)
				.map(RichTextTransformationConfiguration.class::cast);
	}

	private void validateMarkupLanguageExists(ValidationStatus validationStatus, FieldMapping fieldMapping,
			Optional<String> sourceMarkupLanguageName, MappingDirection direction) {
		// An absent name means no language was configured for that side, so there is nothing to
		// check.
		if (!sourceMarkupLanguageName.isPresent()) {
			return;
		}

		// Matching is by exact, case-sensitive name, and the registered languages are fetched
		// again on every call.
		boolean languageDoesNotExist = languageDiscoveryService.getMarkupLanguages().stream()
				.noneMatch(markupLanguage -> sourceMarkupLanguageName.get().equals(markupLanguage.getName()));
		if (languageDoesNotExist) {
			// For COLLECTION_TO_MODEL the sources are the collection fields; for the other
			// direction the targets are.
			String collectionFields = direction == MappingDirection.COLLECTION_TO_MODEL
					? getFieldsAsString(fieldMapping.getSources()) : getFieldsAsString(fieldMapping.getTargets());
			String modelFields = direction == MappingDirection.COLLECTION_TO_MODEL
					? getFieldsAsString(fieldMapping.getTargets()) : getFieldsAsString(fieldMapping.getSources());

			validationStatus.addError(
					MessageFormat.format(
							"Configured markup language: {0} no longer exists. Please reconfigure the "
									+ "language used for the mapping between {1} and {2}.",
							sourceMarkupLanguageName.get(), collectionFields, modelFields));
		}
	}

	private String getFieldsAsString(List<FieldDescriptor<?>> fieldDescriptors) {
		// Labels are joined with a bare comma, for example "Title,Summary".
		return fieldDescriptors.stream().map(FieldDescriptor::getLabel).collect(Collectors.joining(","));
	}

}
