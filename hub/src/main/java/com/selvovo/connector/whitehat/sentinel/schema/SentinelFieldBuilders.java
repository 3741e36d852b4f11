package com.selvovo.connector.whitehat.sentinel.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.whitehat.sentinel.convert.SentinelToEntityValueConverter;

/**
 * Builders of the fields shared by several Sentinel schemas, and the four artifact types.
 */
public class SentinelFieldBuilders {

	/**
	 * The ids are what the type conditions compare. "vuln", "site" and "application" are also path
	 * segments in requests.
	 */
	public static final ValueWithLabel DAST_VULNERABILITY = ValueWithLabel.create("vuln", "DAST Vulnerability");

	public static final ValueWithLabel SAST_VULNERABILITY = ValueWithLabel.create("source_vuln", "SAST Vulnerability");

	public static final ValueWithLabel DAST_ASSET = ValueWithLabel.create("site", "DAST Asset");

	public static final ValueWithLabel SAST_ASSET = ValueWithLabel.create("application", "SAST Asset");

	public static ValueWithLabelFieldBuilder type() {
		// This returns a builder so each schema can add more, such as readOnly, before creating
		// the field.
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).required();
	}

	/**
	 * The formatted id is the model's numeric id, as text.
	 */
	public static StringFieldBuilder formattedId() {
		// The value is read from the model property "id" rather than by the field's identity; e.g.
		// id 12 gives "12".
		return Fields.newStringField()
				.mapsTo(ArtifactFields.FORMATTED_ID)
				.property(SentinelToEntityValueConverter.MODEL_VALUE_SOURCE, "id")
				.readOnly();
	}

	public static ValueWithLabelFieldBuilder project() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT).label("Project");
	}

	public static ValueWithLabelCollectionFieldBuilder tags() {
		// The identity "tags" is the key sent on update. New values are accepted, so tags not yet
		// on the server can be set.
		return Fields.newMultiValueWithLabelField().label("Tags").identity("tags").acceptsNewValues();
	}
}
