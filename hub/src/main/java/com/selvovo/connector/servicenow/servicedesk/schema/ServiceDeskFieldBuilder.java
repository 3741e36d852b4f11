/*
 * Factory methods that start a Fields builder with a fixed identity or mapping, pass it through
 * one shared helper for the required and read-only flags, and return it without calling create().
 * Callers can then add settings such as a label before building, as ServiceDeskFields does for
 * TYPE.
 */
package com.selvovo.connector.servicenow.servicedesk.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.Revision;

public class ServiceDeskFieldBuilder {

	/**
	 * Starts a builder for the "$type" identity, mapped to ArtifactFields.TYPE.
	 */
	public static ValueWithLabelFieldBuilder createTypeValueWithLabelFieldBuilder(boolean isRequired,
			boolean isReadOnly) {
		ValueWithLabelFieldBuilder builder = Fields.newValueWithLabelField()
				.identity("$type")
				.mapsTo(ArtifactFields.TYPE);
		setCommonBuilderAttributes(builder, isRequired, isReadOnly);
		return builder;
	}

	/**
	 * Each flag is applied only when true. Passing false leaves the builder unchanged and does not
	 * clear a flag set earlier in the chain.
	 */
	private static void setCommonBuilderAttributes(FieldBuilder<?, ?> builder, boolean isRequired, boolean isReadOnly) {
		if (isRequired) {
			builder.required();
		}
		if (isReadOnly) {
			builder.readOnly();
		}
	}

	/**
	 * Works like the type factory, but for the "$revision" identity mapped to
	 * ArtifactFields.REVISION.
	 */
	public static DefaultFieldBuilder<Revision> createRevisionFieldBuilder(boolean isRequired, boolean isReadOnly) {
		DefaultFieldBuilder<Revision> builder = Fields.newRevisionField()
				.identity("$revision")
				.mapsTo(ArtifactFields.REVISION);

		setCommonBuilderAttributes(builder, isRequired, isReadOnly);
		return builder;
	}

	/**
	 * Maps to the shared SYS_ID template and rejects space, tab, newline and carriage return, so
	 * an ID that carries whitespace fails validation.
	 */
	public static StringFieldBuilder createSystemIdFieldBuilder(boolean isRequired, boolean isReadOnly) {
		StringFieldBuilder builder = Fields.newStringField()
				.mapsTo(ServiceDeskFieldTemplates.SYS_ID)
				.illegalCharacters(" \t\n\r");
		setCommonBuilderAttributes(builder, isRequired, isReadOnly);
		return builder;
	}

	/**
	 * A private constructor, so the class is used only through its static methods.
	 */
	private ServiceDeskFieldBuilder() {
	}
}
