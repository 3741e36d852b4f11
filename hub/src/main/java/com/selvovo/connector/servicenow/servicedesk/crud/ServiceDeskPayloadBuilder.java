package com.selvovo.connector.servicenow.servicedesk.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Helper class, to create a payload from an artifact delta. It takes the changed fields, and creates a key value pair
 * based on the field's identity, and the corresponding string value
 * 
 */
public class ServiceDeskPayloadBuilder {

	private final ArtifactDelta delta;
	private final ToModelValueConversion conversion;

	public ServiceDeskPayloadBuilder(ArtifactDelta delta, ToModelValueConversion conversion) {
		this.delta = Preconditions.checkNotNull(delta);
		this.conversion = conversion;
	}

	/**
	 * Only the changed fields are sent, keyed by field identity. A null converted value is still
	 * put into the map, since HashMap accepts null values.
	 */
	public Map<String, String> build() {
		Map<String, String> valuesMap = new HashMap<>();
		delta.getChangedFields().stream().filter(shouldAddFieldToPayload())
				.forEach(field -> valuesMap.put(field.getIdentity(), getConvertedValue(field)));
		return valuesMap;
	}

	private FieldPredicate shouldAddFieldToPayload() {
		// TYPE and COMMENTS are always left out of the payload, even when they changed.
		return FieldPredicates.not(FieldPredicates.or(FieldPredicates.fieldTemplate(ArtifactFields.TYPE),
				FieldPredicates.fieldTemplate(ArtifactFields.COMMENTS)));
	}

	@Nullable
	private String getConvertedValue(Field<?> field) {
		return conversion.convertValueOf(field).to(String.class);
	}
}
