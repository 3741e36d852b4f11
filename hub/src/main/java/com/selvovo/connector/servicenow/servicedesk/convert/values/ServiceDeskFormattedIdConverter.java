/*
 * Supplies the formatted ID of a service-desk artifact as an entity value. When the artifact holds
 * no ID, it falls back to the entity's sys_id attribute. Any field other than the standard
 * formatted-ID field is refused.
 */
package com.selvovo.connector.servicenow.servicedesk.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskArtifact;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskFormattedIdConverter implements ToEntityValueConverter<ServiceDeskArtifact, String> {

	@Override
	@NonNull
	public String toEntityValue(Entity entity, Field<String> field, ServiceDeskArtifact value) {
		// only handle Formatted ID field
		if (!FieldPredicates.standardField(StandardFields.FORMATTED_ID).accept(field)) {
			// Fails fast instead of returning a value for an unrelated field; the message names
			// the field by its log identity.
			throw new IllegalStateException("This converter is expected to be used on a FORMATTED_ID field only, not "
					+ field.logIdentity());
		}
		@Nullable
		String entityValue = (String) value.getFieldValue(field);
		// Example: an artifact whose formatted ID is "" yields the entity's sys_id, so a blank ID
		// never reaches the entity.
		return getNonEmptyValue(entityValue, entity);
	}

	private String getNonEmptyValue(@Nullable String value, Entity entity) {
		// Null and empty are treated alike; a whitespace-only ID is not empty here and is kept as
		// is.
		if (value == null || value.isEmpty()) {
			return entity.getAttributeChecked(ServiceDeskFields.SYS_ID);
		}
		return value;
	}

}
