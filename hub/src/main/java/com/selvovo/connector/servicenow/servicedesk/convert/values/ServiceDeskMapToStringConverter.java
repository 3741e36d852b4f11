/*
 * Turns a server reference map into a string through the shared reference retriever: the map's
 * "value" entry when that entry is a String, otherwise the map's toString form.
 */
package com.selvovo.connector.servicenow.servicedesk.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskMapToStringConverter implements ToEntityValueConverter<Map<String, String>, String> {

	private final ServiceDeskReferenceValueRetriever referenceValueRetriever = new ServiceDeskReferenceValueRetriever();

	@Override
	@Nullable
	public String toEntityValue(Entity entity, Field<String> field, Map<String, String> map) {
		return referenceValueRetriever.getReferenceValue(map);
	}
}
