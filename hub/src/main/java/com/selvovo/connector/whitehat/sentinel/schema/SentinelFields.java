package com.selvovo.connector.whitehat.sentinel.schema;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.whitehat.sentinel.convert.SentinelToEntityValueConverter;

import java.net.URI;

/**
 * Fields every Sentinel artifact type has. Location and revision are computed from the whole model.
 */
public class SentinelFields {

	public static final Field<ValueWithLabel> TYPE = SentinelFieldBuilders.type().readOnly().create();

	/**
	 * Required and read-only: every artifact carries its numeric id, and it is never sent on
	 * update.
	 */
	public static final Field<Long> ID = Fields.newLongField()
			.mapsTo(FieldTemplate.newFieldTemplate("id", "ID"))
			.readOnly()
			.required()
			.create();

	public static final Field<RichText> DESCRIPTION = Fields.newRichTextField()
			.mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION)
			.identity("description")
			.readOnly()
			.create();

	/**
	 * A composite conversion gives the converter the whole model rather than one property, as
	 * SentinelSastAssetLocationConverter expects.
	 */
	public static final Field<URI> LOCATION = Fields.newUriField()
			.mapsTo(ArtifactFields.LOCATION)
			.property(SentinelToEntityValueConverter.COMPOSITE_CONVERSION, true)
			.readOnly()
			.create();

	public static final Field<Revision> REVISION = Fields.newRevisionField()
			.mapsTo(ArtifactFields.REVISION)
			.property(SentinelToEntityValueConverter.COMPOSITE_CONVERSION, true)
			.readOnly()
			.create();

	/**
	 * True when the entity's type has the id of the given type; false when it has no type.
	 */
	static boolean isType(Entity entity, ValueWithLabel type) {
		ValueWithLabel entityType = entity.getAttribute(ArtifactFields.TYPE);
		// Types are compared by id only, so a differing label still matches.
		return entityType != null && type.getId().equals(entityType.getId());
	}
}
