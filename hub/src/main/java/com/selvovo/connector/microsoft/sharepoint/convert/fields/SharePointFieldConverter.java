/*
 * Selects and runs the converter that turns SharePoint OData field metadata into an artifact
 * schema field. convert scans a fixed, ordered array and uses the first converter whose canConvert
 * accepts the metadata, returning null when none does. Subclasses supply only the match test and a
 * type-specific builder; createField then sets identity from the entity property name, the label
 * from the title, and the required and read-only flags before creating the field.
 */
package com.selvovo.connector.microsoft.sharepoint.convert.fields;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.microsoft.sharepoint.model.OData;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public abstract class SharePointFieldConverter {
	/**
	 * Order matters: the first match wins, so a field accepted by two converters goes to the
	 * earlier one.
	 */
	private static final SharePointFieldConverter[] CONVERTERS = new SharePointFieldConverter[] {
			new SharePointTextFieldConverter(), new SharePointRichTextFieldConverter(),
			new SharePointSingleSelectFieldConverter(), new SharePointMultiSelectFieldConverter(),
			new SharePointDateFieldConverter(), new SharePointLongFieldConverter(),
			new SharePointArtifactLinkFieldConverter(), new SharePointMultiArtifactLinksFieldConverter(),
			new SharePointBooleanFieldConverter(), new SharePointWebLinkConverter(), new SharePointDoubleFieldConverter(),
			new SharePointPersonFieldConverter(), new SharePointMultiPersonFieldConverter(), };

	/**
	 * Metadata which key an OData field to the corresponding field property.
	 */
	public static final FieldPropertyKey<String> FIELD_URI = FieldPropertyKey.stringProperty("com.selvovo.atlassian.sharepoint.fields.uri");

	/**
	 * An upper limit for the length of a choice-value.
	 */
	protected static final int CHOICE_FIELD_MAX_LENGTH = 255;

	@Nullable
	public static Field< ? > convert(final OData data) {
		final SharePointFieldConverter converter = getConverter(data);
		if (converter == null) {
			return null;
		}
		return converter.createField(data);
	}

	@Nullable
	private static SharePointFieldConverter getConverter(final OData data) {
		for (final SharePointFieldConverter converter : CONVERTERS) {
			if (converter.canConvert(data)) {
				return converter;
			}
		}
		return null;
	}

	protected abstract boolean canConvert(OData data);

	protected abstract FieldBuilder< ? , ? > createFieldBuilder(OData data);

	protected Set<String> getLookupListTarget(final OData data) {
		// Braces and surrounding spaces are stripped, e.g. "{ab-12}" gives "ab-12"; a missing
		// LookupList entry throws NullPointerException.
		String listIdString = Preconditions.checkNotNull(data.get("LookupList")).toString();
		String listId = listIdString.replace("{", "").replace("}", "").trim();
		return Collections.singleton(listId);
	}

	private Field< ? > createField(final OData data) {
		final FieldBuilder< ? , ? > builder = createFieldBuilder(data);
		builder.identity(data.getEntityPropertyName()).label(data.getTitle());
		if (data.isRequired()) {
			builder.required();
		}
		// Calculated fields are always read-only, whatever the metadata says.
		if (data.isReadOnly() || isCalculated(data)) {
			builder.readOnly();
		}
		return builder.create();
	}

	protected boolean isCalculated(final OData data) {
		return "Calculated".equals(data.getTypeAsString());
	}
}
