/*
 * Builds a new JiraAlign item for creation from the changed fields of an artifact delta. Each
 * writable changed field is converted to a string or string list and stored under its API name,
 * and read-only fields are skipped. Epics first get a default theme of "0".
 */
package com.selvovo.connector.atlassian.jiraalign.convert.values;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignTypes;
import com.selvovo.connector.atlassian.jiraalign.convert.fields.JiraAlignFieldConverter;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignItem;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFieldProperties;

public class JiraAlignCreateModelConverter {

	private final ToModelValueConversion conversion;
	private final ArtifactDelta delta;

	public JiraAlignCreateModelConverter(ToModelValueConversion conversion, ArtifactDelta delta) {
		this.conversion = conversion;
		this.delta = delta;
	}

	public JiraAlignItem convert() {
		JiraAlignItem item = new JiraAlignItem();

		// Runs before the fields are copied so an epic gets theme "0" unless the delta sets a
		// theme.
		setDefaultTheme(item);

		delta.getChangedFields().stream()
				.filter(f -> !f.isReadOnly())
				.forEach(f -> convertOnto(f, item));

		return item;
	}

	private void setDefaultTheme(JiraAlignItem item) {
		// The type is read from the delta's resulting artifact, so the check reflects the type
		// being created.
		if (JiraAlignTypes.EPIC.toValueWithLabel().equals(delta.toArtifact().getAttribute(ArtifactFields.TYPE))) {
			item.setAttribute("themeId", "0");
		}
	}

	private void convertOnto(Field<?> field, JiraAlignItem item) {
		// A fresh field converter is built per field; it holds nothing but the shared conversion.
		item.setAttribute(
				JiraAlignFieldProperties.getApiName(field),
				new JiraAlignFieldConverter(conversion).convertFieldValue(field));
	}
}
