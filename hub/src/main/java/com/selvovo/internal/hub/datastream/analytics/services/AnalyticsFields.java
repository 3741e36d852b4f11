/*
 * Defines the five string fields used by analytics, identifying the repository, the artifact and
 * the event type, and lists them in a fixed order through allFields. All five fields share one
 * maximum length.
 */
package com.selvovo.internal.hub.datastream.analytics.services;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;

import java.util.List;

class AnalyticsFields {
	/**
	 * Single length cap applied to all five fields, so changing it changes every field's limit at
	 * once.
	 */
	private static final int MAXIMUM_STRING_FIELD_SIZE_FOR_INDEX = 255;

	private AnalyticsFields() {
	}

	static final Field<String> RESPOSITORY_ID = Fields.newStringField().identity("repository_id").label("Repository ID")
			.maxLength(MAXIMUM_STRING_FIELD_SIZE_FOR_INDEX).create();
	static final Field<String> RESPOSITORY_URL = Fields.newStringField().identity("repository_url")
			.label("Repository URL").maxLength(MAXIMUM_STRING_FIELD_SIZE_FOR_INDEX).create();
	static final Field<String> ARTIFACT_ID = Fields.newStringField().identity("artifact_id").label("Artifact ID")
			.maxLength(MAXIMUM_STRING_FIELD_SIZE_FOR_INDEX).create();
	static final Field<String> ARTIFACT_URL = Fields.newStringField().identity("artifact_url").label("Artifact URL")
			.maxLength(MAXIMUM_STRING_FIELD_SIZE_FOR_INDEX).create();
	static final Field<String> ARTIFACT_EVENT = Fields.newStringField().identity("artifact_event_type")
			.label("Artifact Event Type").maxLength(MAXIMUM_STRING_FIELD_SIZE_FOR_INDEX).create();

	/**
	 * Builds a new immutable list on each call, in declaration order with repository ID first and
	 * event type last; callers cannot modify it.
	 */
	static List<Field<?>> allFields() {
		return ImmutableList.of(RESPOSITORY_ID, RESPOSITORY_URL, ARTIFACT_ID, ARTIFACT_URL, ARTIFACT_EVENT);
	}
}
