/*
 * Abstract base for value transformation configurations, recording which kind a subclass is
 * through a non-null enum constant. The nested enum maps each kind to its concrete class.
 * RestValueTransformationConfigurationTypeAdapter uses that map when reading JSON: it reads the
 * type property, looks up the class and deserializes the same JSON as that class.
 */
package com.selvovo.services.rest.model;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.NonNull;

public abstract class RestValueTransformationConfiguration {

	@NonNull
	private final RestValueTransformationConfigurationType type;
	
	public RestValueTransformationConfiguration(@NonNull RestValueTransformationConfigurationType type) {
		super();
		// The JDT annotation is checked only at compile time, so this check stops a null at run
		// time. Without it, the adapter would have no type from which to pick a subclass.
		if (type == null) {
			throw new NullPointerException("type is marked non-null but is null");
		}
		this.type = type;
	}
	
	enum RestValueTransformationConfigurationType {
		VALUE_TO_VALUE,
		ARTIFACT_HANDLE_TO_VALUE,
		VALUE_TO_ARTIFACT_HANDLE, 
		COLLECTION,
		RICH_TEXT,
		RICH_TEXT_OR_STRING_CONCAT,
		PATH_EXTRACTION;

		/**
		 * Each constant needs its own case here. A constant without one falls to the default
		 * branch, which throws IllegalArgumentException whenever JSON of that type is read.
		 */
		static Class<? extends RestValueTransformationConfiguration> getClass(RestValueTransformationConfigurationType type) {
			switch (type) {
			case VALUE_TO_VALUE:
				return RestValueWithLabelToValueWithLabelMappingConfiguration.class;
			case ARTIFACT_HANDLE_TO_VALUE:
				return RestArtifactHandleToValueWithLabelMappingConfiguration.class;
			case VALUE_TO_ARTIFACT_HANDLE:
				return RestValueWithLabelToArtifactHandleMappingConfiguration.class;
			case COLLECTION:
				return RestValueTransformationCollectionConfiguration.class;
			case RICH_TEXT:
				return RestRichTextTransformationConfiguration.class;
			case RICH_TEXT_OR_STRING_CONCAT:
				return RestRichTextOrStringToStringConcatTransformationConfiguration.class;
			case PATH_EXTRACTION:
				return RestPathExtractionTransformationConfiguration.class;
			default:
				throw new IllegalArgumentException(MessageFormat.format("Unsupported type {0}", type.name()));
			}
		}
	}
	
	@NonNull
	public RestValueTransformationConfigurationType getType() {
		return type;
	}
}
