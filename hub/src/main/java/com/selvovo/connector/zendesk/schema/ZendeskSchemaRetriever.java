/*
 * Builds ticket schemas from the ticket field definitions held by Zendesk, fetched through the
 * given RestClient. Both public methods call retrieveTicketFields, which pages through
 * /ticket_fields.json, drops unsupported and inactive fields and converts the rest. Each method
 * then appends fixed connector fields and freezes the list. Nothing is cached, so every call sends
 * fresh requests.
 */
package com.selvovo.connector.zendesk.schema;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.zendesk.convert.fields.ZendeskFieldConverter;
import com.selvovo.connector.zendesk.model.ZendeskTicketField;
import com.selvovo.connector.zendesk.model.ZendeskTicketFieldResponse;
import com.selvovo.connector.zendesk.rest.ZendeskPaginationStrategy;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Retrieves field definitions from Zendesk.
 */
public class ZendeskSchemaRetriever {
	private final RestClient client;

	public ZendeskSchemaRetriever(RestClient client) {
		super();
		this.client = client;
	}

	public List<Field<?>> retrieveCreationSchemaFields() {
		List<Field<?>> fields = retrieveTicketFields(true);

		// Server-defined fields come first; requester, collaborators, tags and a read-only type
		// field follow them.
		fields.addAll(ImmutableList.of(ZendeskFields.REQUESTER, ZendeskFields.COLLABORATORS, ZendeskFields.TAGS,
				ZendeskFields.type().readOnly().create()));

		return ImmutableList.copyOf(fields);
	}

	public List<Field<?>> retrieveSchemaFields() {
		List<Field<?>> fields = retrieveTicketFields(false);

		// The full schema adds the ID, comment, attachment, location, revision, formatted ID and
		// date fields to what the creation set appends.
		fields.addAll(ImmutableList.of(ZendeskFields.ID, ZendeskFields.REQUESTER, ZendeskFields.COMMENTS,
				ZendeskFields.ATTACHMENTS, ZendeskFields.LOCATION, ZendeskFields.REVISION, ZendeskFields.FORMATTED_ID,
				ZendeskFields.CREATED, ZendeskFields.UPDATED, ZendeskFields.CLOSED, ZendeskFields.COLLABORATORS,
				ZendeskFields.TAGS, ZendeskFields.type().readOnly().create()));

		return ImmutableList.copyOf(fields);
	}

	private List<Field<?>> retrieveTicketFields(boolean isForCreationSchema) {
		List<ZendeskTicketField> fields = client.doGetPaged("/ticket_fields.json",
				ZendeskTicketFieldResponse.class, new ZendeskPaginationStrategy(), ZendeskTicketFieldResponse::getFields);

		// The flag is passed through so the converter knows which schema each field is for.
		return fields.stream().filter(ZendeskFieldConverter.isSupported()).filter(isActive())
				.map(field -> ZendeskFieldConverter.convert(field, isForCreationSchema)).collect(Collectors.toList());
	}

	private Predicate<ZendeskTicketField> isActive() {
		// Null entries are dropped; subject and tickettype fields pass even when inactive, so a
		// subject field whose active flag is false is still kept.
		return field -> field != null && (field.isActive() || "subject".equals(field.getType()) || "tickettype".equals(field.getType()));
	}
}
