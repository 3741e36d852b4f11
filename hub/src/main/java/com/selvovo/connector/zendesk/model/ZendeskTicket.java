/*
 * Holds a Zendesk ticket read by Gson from the JSON keys named in each SerializedName, and offers
 * it to the connector by generic field identity. getFieldValue routes a field identity through an
 * ordered if-else chain to the typed getters. getCustomFieldValue scans the ticket's custom field
 * entries by numeric id. The list getters return immutable lists, empty when the JSON had none,
 * and isClosed derives a closed flag from the status string.
 */
package com.selvovo.connector.zendesk.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.connector.zendesk.options.ZendeskListTicketStatusesOperation;
import com.selvovo.connector.zendesk.schema.ZendeskFieldTemplates;
import com.selvovo.connector.zendesk.schema.ZendeskFields;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents Zendesk ticket.
 */
public class ZendeskTicket {
	/**
	 * There are no setters, so Gson fills these fields by reflection, and a key absent from the
	 * JSON leaves its field null.
	 */
	@SerializedName("id")
	private Long id;
	@SerializedName("subject")
	private String subject;
	@SerializedName("description")
	private String description;
	/**
	 * Both timestamps stay as the raw strings from the JSON; nothing in this class parses them.
	 */
	@SerializedName("created_at")
	private String created;
	@SerializedName("updated_at")
	private String updated;
	@SerializedName("type")
	private String type;
	@SerializedName("status")
	private String status;
	@SerializedName("priority")
	private String priority;
	@SerializedName("assignee_id")
	private Long assigneeId;
	@SerializedName("requester_id")
	private Long requesterId;
	/**
	 * The list fields may be null when the JSON omits them, so the getters below handle that case.
	 */
	@SerializedName("collaborator_ids")
	private List<Long> collaboratorIds;
	@SerializedName("custom_fields")
	private List<CustomField> customFields;
	@SerializedName("tags")
	private List<String> tags;

	@Nullable
	public Long getId() {
		return id;
	}

	@Nullable
	public String getSubject() {
		return subject;
	}

	@Nullable
	public String getDescription() {
		return description;
	}

	@Nullable
	public String getCreated() {
		return created;
	}

	@Nullable
	public String getUpdated() {
		return updated;
	}

	@Nullable
	public String getType() {
		return type;
	}

	@Nullable
	public String getStatus() {
		return status;
	}

	@Nullable
	public String getPriority() {
		return priority;
	}

	@Nullable
	public Long getAssigneeId() {
		return assigneeId;
	}

	@Nullable
	public Long getRequesterId() {
		return requesterId;
	}

	@NonNull
	public List<Long> getCollaboratorIds() {
		// Returning an immutable copy keeps caller changes away from the ticket, and a missing
		// collaborator_ids key yields an empty list instead of null.
		if (collaboratorIds != null) {
			return ImmutableList.copyOf(collaboratorIds);
		} else {
			return ImmutableList.of();
		}
	}
	
	/**
	 * Never actually returns null; a missing list becomes an empty immutable list.
	 */
	@Nullable
	public List<String> getTags() {
		if (tags != null) {
			return ImmutableList.copyOf(tags);
		} else {
			return ImmutableList.of();
		}
	}

	/**
	 * Both solved and closed tickets count as closed.
	 */
	public boolean isClosed() {
		// The constant's id is the receiver of equals, so a null status gives false instead of
		// throwing.
		return ZendeskListTicketStatusesOperation.CLOSED.getId().equals(getStatus())
				|| ZendeskListTicketStatusesOperation.SOLVED.getId().equals(getStatus());
	}

	/**
	 * Get the value of the field with the given identity, or null if the field is not known.
	 */
	@Nullable
	public Object getFieldValue(String fieldIdentity) {
		// Checks run in order and the first matching identity wins. An identity that matches none
		// leaves value null, the same result as a known field whose value is null.
		Object value = null;
		
		// ID and FORMATTED_ID both map to the numeric id, and UPDATED and REVISION both map to the
		// updated string, so revision moves with every update.
		if (ZendeskFieldTemplates.ID.getIdentity().equals(fieldIdentity)) {
			value = getId();
		} else if (ZendeskFields.FORMATTED_ID.getIdentity().equals(fieldIdentity)) {
			value = getId();
		} else if ("subject".equals(fieldIdentity)) {
			value = getSubject();
		} else if (ArtifactFields.PRIORITY.getIdentity().equals(fieldIdentity)) {
			value = getPriority();
		} else if (ZendeskFieldTemplates.TICKET_TYPE.getIdentity().equals(fieldIdentity)) {
			value = getType();
		} else if ("comment".equals(fieldIdentity)) {
			value = getDescription();
		} else if (ArtifactFields.STATUS.getIdentity().equals(fieldIdentity)) {
			value = getStatus();
		} else if ("assignee_id".equals(fieldIdentity)) {
			value = getAssigneeId();
		} else if (ZendeskFields.REQUESTER.getIdentity().equals(fieldIdentity)) {
			value = getRequesterId();
		} else if (ZendeskFields.COLLABORATORS.getIdentity().equals(fieldIdentity)) {
			value = getCollaboratorIds();
		} else if (ZendeskFields.CREATED.getIdentity().equals(fieldIdentity)) {
			value = getCreated();
		} else if (ZendeskFields.UPDATED.getIdentity().equals(fieldIdentity)) {
			value = getUpdated();
		} else if (ZendeskFields.REVISION.getIdentity().equals(fieldIdentity)) {
			value = getUpdated();
		} else if (ZendeskFields.CLOSED.getIdentity().equals(fieldIdentity)) {
			// The boolean is autoboxed, so this branch never yields null.
			value = isClosed();
		} else if (ZendeskFields.TAGS.getIdentity().equals(fieldIdentity)) {
			value = getTags();
		}

		return value;
	}

	@Nullable
	public Object getCustomFieldValue(Long fieldId) {
		// Throws NullPointerException when an entry has no id.
		if (customFields == null) {
			return null;
		}
		// A linear scan returns the first entry whose id equals fieldId, so a duplicate id later
		// in the list is never seen, and a null fieldId never matches.
		for (CustomField customField : customFields) {
			if (Preconditions.checkNotNull(customField.getId()).equals(fieldId)) {
				return customField.getValue();
			}
		}
		// Null covers both an unknown field id and a field whose value is null.
		return null;
	}

	/**
	 * Gson matches the fields id and value to JSON keys of the same names. Because value is an
	 * Object, Gson gives it its own natural type, so a JSON number comes back as a Double.
	 */
	private static class CustomField {
		private Long id;
		private Object value;

		@Nullable
		public Long getId() {
			return id;
		}

		@Nullable
		public Object getValue() {
			return value;
		}
	}

}
