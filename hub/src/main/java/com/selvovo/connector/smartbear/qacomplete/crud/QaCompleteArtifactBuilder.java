/*
 * Turns the changed fields of an artifact delta into a QaComplete update payload. build walks the
 * changed fields, skips the comments field and link-valued fields, and hands each remaining field
 * to addChangedField, which converts its value to a string and files it either as a custom field
 * or as a plain attribute.
 */
package com.selvovo.connector.smartbear.qacomplete.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteUpdateArtifact;

public class QaCompleteArtifactBuilder {
	public QaCompleteUpdateArtifact build(Conversions conversions, ArtifactDelta delta) {
		ToModelValueConversion conversion = conversions.forEntity(delta);
		QaCompleteUpdateArtifact artifact = new QaCompleteUpdateArtifact();
		for (Field<?> changedField : delta.getChangedFields()) {
			FieldTemplate<?> template = changedField.getFieldTemplate();
			if (ArtifactFields.COMMENTS.equals(template) || ArtifactLink.class.equals(changedField.getComponentType())) {
				continue;
			}
			addChangedField(artifact, changedField, conversion);
		}
		return artifact;
	}

	private void addChangedField(QaCompleteUpdateArtifact artifact, Field<?> changedField,
			ToModelValueConversion conversion) {
		// Every value is converted to a String first, and the identity prefix then picks the
		// target: for example "Custom3" labelled "Severity" becomes setCustomField("Severity",
		// "Custom3", value), while "Title" becomes setAttribute("Title", value).
		String conversionValue = conversion.convertValueOf(changedField).to(String.class);
		// Custom fields
		if (changedField.getIdentity().startsWith("Custom")) {
			artifact.setCustomField(changedField.getLabel(), changedField.getIdentity(), conversionValue);
		} else {
			artifact.setAttribute(changedField.getIdentity(), conversionValue);
		}
	}
}
