/*
 * Builds a new InnovatorItem from the changed fields of an ArtifactDelta, writing each converted
 * value as a string attribute under the field's FIELD_NAME property.
 */
package com.selvovo.connector.aras.innovator.convert;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.aras.innovator.model.InnovatorItem;
import com.selvovo.connector.aras.innovator.schema.InnovatorFieldProperties;

public class InnovatorToModelConverter {

	private final ToModelValueConversion conversion;
	private final ArtifactDelta delta;

	public InnovatorToModelConverter(ToModelValueConversion conversion, ArtifactDelta delta) {
		this.conversion = conversion;
		this.delta = delta;
	}

	public InnovatorItem convert() {
		InnovatorItem item = new InnovatorItem();
		delta.getChangedFields().stream()
				.filter(this::shouldConvert)
				.forEach(f -> convertOnto(f, item));
		return item;
	}

	private Boolean shouldConvert(Field<?> field) {
		// Link and person fields are left out even though converters for them exist, so those
		// attributes are never written from here.
		return field.hasProperty(InnovatorFieldProperties.FIELD_NAME)
				&& !ArtifactLink.class.equals(field.getComponentType())
				&& !PersonHandle.class.equals(field.getComponentType());
	}

	private void convertOnto(Field<?> field, InnovatorItem item) {
		// Each value goes through the conversion to String, e.g. a Boolean true becomes "1"
		// through InnovatorBooleanValueConverter.
		item.setAttribute(field.getPropertyChecked(InnovatorFieldProperties.FIELD_NAME),
				conversion.convertValueOf(field).to(String.class));
	}
}
