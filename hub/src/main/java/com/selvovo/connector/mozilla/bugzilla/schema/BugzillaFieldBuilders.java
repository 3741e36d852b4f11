/*
 * Provides factory methods that return unfinished field builders for Bugzilla bug fields. Callers
 * add required, read-only, volatility or similar settings and then call create. Each method runs
 * its builder chain anew on every call. This lets BugzillaSchemaBuilder and
 * BugzillaTransitionBuilder derive different variants, such as a volatile or a required milestone,
 * from the same base definition.
 */
package com.selvovo.connector.mozilla.bugzilla.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.connector.mozilla.bugzilla.convert.BugzillaToEntityValueConverter;

public final class BugzillaFieldBuilders {

	/**
	 * Flagged synthetic through PROP_IS_SYNTHETIC and required, but given no identity or label of
	 * its own.
	 */
	public static ValueWithLabelFieldBuilder type() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).required()
				.property(BugzillaArtifactSchema.PROP_IS_SYNTHETIC, true);
	}

	public static DefaultFieldBuilder<Boolean> descriptionIsPrivate() {
		return Fields.newBooleanField().label("Description Is Private").identity("comment_is_private");
	}

	/**
	 * Allows line breaks and up to 65535 characters, the same cap used for comment text.
	 */
	public static StringFieldBuilder description() {
		return Fields.newStringField().mapsTo(ArtifactFields.DESCRIPTION).withLineBreaks().maxLength(65535);
	}

	/**
	 * Synthetic and required. It sets the identity of the ID template, "id", as its
	 * MODEL_VALUE_SOURCE property instead of relying on its own "$formatted_id" identity.
	 */
	public static StringFieldBuilder formattedId() {
		return Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID).identity("$formatted_id")
				.property(BugzillaArtifactSchema.PROP_IS_SYNTHETIC, true)
				.property(BugzillaToEntityValueConverter.MODEL_VALUE_SOURCE, BugzillaFieldTemplates.ID.getIdentity())
				.required();
	}

	public static ValueWithLabelFieldBuilder product() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT).identity("product").label("Product")
				.required();
	}

	/**
	 * Declares a dependency on the product field, as status() does.
	 */
	public static ValueWithLabelFieldBuilder milestone() {
		return Fields.newValueWithLabelField().identity("target_milestone").label("Milestone")
				.dependsOn(BugzillaArtifactSchema.PRODUCT);
	}

	public static ValueWithLabelFieldBuilder status() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.STATUS).dependsOn(BugzillaArtifactSchema.PRODUCT);
	}

	public static ValueWithLabelFieldBuilder resolution() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.RESOLUTION);
	}

	public static ValueWithLabelFieldBuilder opSys() {
		return Fields.newValueWithLabelField().identity("op_sys").label("Operating System");
	}

	public static ValueWithLabelFieldBuilder platform() {
		return Fields.newValueWithLabelField().identity("platform").label("Platform");
	}

	public static ValueWithLabelFieldBuilder severity() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.SEVERITY);
	}

	public static ValueWithLabelFieldBuilder priority() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.PRIORITY);
	}
}
