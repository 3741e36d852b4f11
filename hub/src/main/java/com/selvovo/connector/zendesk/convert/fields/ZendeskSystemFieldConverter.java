/*
 * Maps built-in ticket attributes such as subject, status and assignee to predefined builders. The
 * converter recognises a type only if its name is a key in the mapping table.
 */
package com.selvovo.connector.zendesk.convert.fields;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.zendesk.schema.ZendeskFieldBuilders;

import java.util.Map;

class ZendeskSystemFieldConverter extends ZendeskFieldConverter {

	private static final Map<String, FieldBuilder<?, ?>> FIELD_TYPE_MAPPING = ImmutableMap
			.<String, FieldBuilder<?, ?>> builder()
			.put("subject", ZendeskFieldBuilders.SUBJECT)
			.put("description", ZendeskFieldBuilders.DESCRIPTION)
			.put("tickettype", ZendeskFieldBuilders.TICKET_TYPE)
			.put("status", ZendeskFieldBuilders.STATUS)
			.put("priority", ZendeskFieldBuilders.PRIORITY)
			.put("basic_priority", ZendeskFieldBuilders.PRIORITY)
			.put("assignee", ZendeskFieldBuilders.ASSIGNEE)
			.build();

	@Override
	protected boolean canConvert(String fieldType) {
		return FIELD_TYPE_MAPPING.containsKey(fieldType);
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(String fieldType) {
		// createField sets labels and flags on the returned builder, so the shared template is not
		// handed out directly; the result of copy() is returned instead.
		return FIELD_TYPE_MAPPING.get(fieldType).copy();
	}
}
