/*
 * Gson model of a Targetprocess item as returned in query results, with its type, comments,
 * attachments, relations, custom fields, practices and process. Each nested collection arrives
 * wrapped in a paged container. The getters unwrap it and return an empty list when either the
 * container or its item list is absent, so callers can iterate without null checks.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.rest.json.DynamicAttributes;

import java.util.List;
import java.util.Map;

public class TargetprocessAssignableEntity extends TargetprocessNamedEntity {
	/**
	 * Filled through the DynamicAttributes annotation rather than a named JSON key; getAttribute
	 * reads from it.
	 */
	@DynamicAttributes
	private Map<String, Object> attributes;

	@SerializedName("EntityType")
	private TargetprocessNamedEntity entityType;

	@SerializedName("Comments")
	private TargetprocessCommentItems comments;

	@SerializedName("Attachments")
	private TargetprocessAttachmentItems attachments;

	/**
	 * The JSON "MasterRelations" collection is exposed as the inbound relations, and
	 * "SlaveRelations" as the outbound ones.
	 */
	@SerializedName("MasterRelations")
	private TargetprocessRelationItems inboudRelations;

	@SerializedName("SlaveRelations")
	private TargetprocessRelationItems outboundRelations;

	@SerializedName("CustomFields")
	private List<TargetprocessCustomField> customFields;

	@SerializedName("Practices")
	private TargetprocessNamedEntityItems practices;

	@SerializedName("Process")
	private TargetprocessNamedEntity process;

	public TargetprocessNamedEntity getEntityType() {
		return entityType;
	}

	public List<TargetprocessComment> getComments() {
		return comments == null ? ImmutableList.<TargetprocessComment> of()
				: MoreObjects.firstNonNull(comments.getItems(), ImmutableList.<TargetprocessComment> of());
	}

	public List<TargetprocessAttachment> getAttachments() {
		return attachments == null ? ImmutableList.<TargetprocessAttachment> of()
				: MoreObjects.firstNonNull(attachments.getItems(), ImmutableList.<TargetprocessAttachment> of());
	}

	public List<TargetprocessRelation> getInboundRelations() {
		return inboudRelations == null ? ImmutableList.<TargetprocessRelation> of()
				: MoreObjects.firstNonNull(inboudRelations.getItems(), ImmutableList.<TargetprocessRelation> of());
	}

	public List<TargetprocessRelation> getOutboundRelations() {
		return outboundRelations == null ? ImmutableList.<TargetprocessRelation> of()
				: MoreObjects.firstNonNull(outboundRelations.getItems(), ImmutableList.<TargetprocessRelation> of());
	}

	public List<TargetprocessCustomField> getCustomFields() {
		// Custom fields come as a plain list, not a paged container, so only the list itself needs
		// a null fallback.
		return MoreObjects.firstNonNull(customFields, ImmutableList.<TargetprocessCustomField> of());
	}

	public List<TargetprocessNamedEntity> getPractices() {
		return practices == null ? ImmutableList.<TargetprocessNamedEntity> of()
				: MoreObjects.firstNonNull(practices.getItems(), ImmutableList.<TargetprocessNamedEntity> of());
	}

	public TargetprocessNamedEntity getProcess() {
		return process;
	}

	/**
	 * Returns the value stored under the key, or null when the key is absent.
	 */
	public Object getAttribute(String key) {
		return attributes.get(key);
	}
}
