/*
 * Maps an artifact type to the Salesforce object that holds its comments. Each constant also
 * carries a label, the field on the comment object that points back to the parent, and the
 * parent's relationship name. getConfiguredTypeForEntity decides from the entity's TYPE attribute:
 * Idea types are fixed, Case types follow a repository setting, and other types depend on whether
 * the repository state reports an activity feed.
 */
package com.selvovo.connector.salesforce.schema;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.salesforce.SalesforceRepositorySchema;
import com.selvovo.connector.salesforce.repository.SalesforceRepositoryStateUtils;

public enum SalesforceCommentType {
	FEED_COMMENT("FeedItem", "Activity Feed", "ParentId", "Feeds"), CASE_COMMENT("CaseComment", "Case Comment",
			"ParentId", "CaseComments"), IDEA_COMMENT("IdeaComment", "Idea Comment", "IdeaId", "Comments"), NO_COMMENTS(
					"", "", "", "");

	private final String objectName;
	private final String label;
	private final String fieldNameOnCommentObject;
	private final String relationshipName;

	private SalesforceCommentType(final String objectName, final String label, final String fieldId,
			String relationshipName) {
		this.objectName = objectName;
		this.label = label;
		this.fieldNameOnCommentObject = fieldId;
		this.relationshipName = relationshipName;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getLabel() {
		return label;
	}

	public String getFieldNameOnCommentObject() {
		return fieldNameOnCommentObject;
	}

	public String getRelationshipName() {
		return relationshipName;
	}

	/**
	 * Example: a Case entity whose repository CASE_COMMENT_TYPE setting has id "FeedItem" resolves
	 * to FEED_COMMENT, and a setting matching no objectName gives NO_COMMENTS. The state argument
	 * is read only in the default branch.
	 */
	public static SalesforceCommentType getConfiguredTypeForEntity(final ArtifactRepository repository,
			final RepositoryState state, Entity entity) {
		ValueWithLabel type = entity.getAttributeChecked(ArtifactFields.TYPE);
		switch (type.getId()) {
		case "Idea":
			return IDEA_COMMENT;
		case "Case":
			ValueWithLabel selectedCommentType = repository
					.getAttributeChecked(SalesforceRepositorySchema.CASE_COMMENT_TYPE);
			return getCommentTypeForObjectName(selectedCommentType.getId());
		default:
			if (SalesforceRepositoryStateUtils.typeHasActivityFeed(state, type)) {
				return FEED_COMMENT;
			}
			return NO_COMMENTS;
		}
	}

	/**
	 * Scans the constants in declaration order, returns the first whose objectName equals the
	 * argument, and falls back to NO_COMMENTS.
	 */
	private static SalesforceCommentType getCommentTypeForObjectName(String objectName) {
		for (SalesforceCommentType type : values()) {
			if (type.getObjectName().equals(objectName)) {
				return type;
			}
		}
		return NO_COMMENTS;
	}

}
