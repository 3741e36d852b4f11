/*
 * Builds the payload that changes one custom field on an artifact: the field name and new value go
 * in the inherited fields, plus the artifact's id and type. Because the constructor is private,
 * from is the only way to create one.
 */
package com.selvovo.connector.uipath.model;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.uipath.schema.UiPathFieldTemplates;

public class UiPathUpdateCustomFieldRequest extends UiPathCustomFieldValue {
	private final String objectId;
	private final String objectType;
	
	public static UiPathUpdateCustomFieldRequest from(Field<ValueWithLabel> field, ArtifactDelta delta) {
		// An empty attribute gives a null value; otherwise the label, not the id, of the set value
		// is sent.
		String value = delta.toArtifact().isAttributeEmpty(field) ? null : delta.toArtifact().getAttributeChecked(field).getLabel();
		String objectId = delta.toArtifact().getAttributeChecked(UiPathFieldTemplates.ID);
		// The type sent is the id of the artifact's TYPE value.
		String objectType = delta.toArtifact().getAttributeChecked(ArtifactFields.TYPE).getId();
		return new UiPathUpdateCustomFieldRequest(field.getIdentity(), value, objectId, objectType);
	}

	private UiPathUpdateCustomFieldRequest(String fieldName, String value, String objectId, String objectType) {
		this.name = fieldName;
		this.value = value;
		this.objectId = objectId;
		this.objectType = objectType;
	}
}
