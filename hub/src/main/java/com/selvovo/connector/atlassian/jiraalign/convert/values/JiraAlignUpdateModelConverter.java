/*
 * Turns the changed, writable fields of an artifact delta into update components for JiraAlign.
 * Each component pairs the field's API name as path with the value converted to a string or string
 * list; read-only fields are dropped, and a delta with no writable changes yields an empty list.
 */
package com.selvovo.connector.atlassian.jiraalign.convert.values;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.atlassian.jiraalign.convert.fields.JiraAlignFieldConverter;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignUpdateComponent;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFieldProperties;

import java.util.List;
import java.util.stream.Collectors;

public class JiraAlignUpdateModelConverter {

	private final ToModelValueConversion conversion;
	private final ArtifactDelta delta;

	public JiraAlignUpdateModelConverter(ToModelValueConversion conversion, ArtifactDelta delta) {
		this.conversion = conversion;
		this.delta = delta;
	}

	public List<JiraAlignUpdateComponent> convert() {
		// Components follow the order of the delta's changed fields.
		return delta.getChangedFields().stream()
				.filter(field -> !field.isReadOnly())
				.map(this::convertEntityAttributeToUpdateComponent)
				.collect(Collectors.toList());
	}

	private JiraAlignUpdateComponent convertEntityAttributeToUpdateComponent(Field<?> field) {
		JiraAlignUpdateComponent updateComponent = new JiraAlignUpdateComponent();
		// convertFieldValue may return null; the component then carries a null value.
		updateComponent.setValue(new JiraAlignFieldConverter(conversion).convertFieldValue(field));
		updateComponent.setPath(JiraAlignFieldProperties.getApiName(field));
		return updateComponent;
	}
}
