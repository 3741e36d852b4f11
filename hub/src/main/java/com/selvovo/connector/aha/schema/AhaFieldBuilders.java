package com.selvovo.connector.aha.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;

import java.util.Date;

/**
 * Factory of the fields that several schemas share, and the date range of all date fields.
 */
public class AhaFieldBuilders {

	/**
	 * 1900-01-01 00:00:00 GMT
	 */
	public static final Date MIN_DATE = new Date(-2208988800000L);

	/**
	 * 9999-12-31 00:00:00 GMT
	 */
	public static final Date MAX_DATE = new Date(253402214400000L);

	/**
	 * The item id, which the API sends as a string.
	 */
	public static StringFieldBuilder id() {
		// A builder is returned rather than a field, so each schema creates its own ID field from
		// identical settings.
		return Fields.newStringField().mapsTo(AhaFieldTemplates.ID).readOnly().required();
	}

	/**
	 * Marked synthetic because the type is not an attribute of the item; its id fills the
	 * "{#$type}s" of the request paths, for example "features".
	 */
	public static ValueWithLabelFieldBuilder type() {
		// Not read-only here. The artifact and handle schemas add readOnly, while the scope and
		// the search definition leave it writable.
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).identity("$type")
				.property(AhaFieldProperties.IS_SYNTHETIC, true).required();
	}

	/**
	 * The product holds the id in "product_id", which also fills the "{#product_id}" of the
	 * request paths.
	 */
	public static ValueWithLabelFieldBuilder product() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT).identity("product_id").label("Product")
				.required();
	}
}
