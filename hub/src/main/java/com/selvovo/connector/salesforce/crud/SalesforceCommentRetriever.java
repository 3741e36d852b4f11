/*
 * Fetches the objects stored as comments on an entity by reading the relationship endpoint that
 * the comment type names, paging through the results. No request is made, and an empty list is
 * returned, when the type is NO_COMMENTS or the related-objects view says the relationship cannot
 * have results. Feed comments are filtered down to supported feed item types, and every other
 * comment type keeps all records.
 */
package com.selvovo.connector.salesforce.crud;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.salesforce.model.SalesforceObject;
import com.selvovo.connector.salesforce.model.query.SalesforceObjectQueryResponse;
import com.selvovo.connector.salesforce.repository.SalesforcePaginationStrategy;
import com.selvovo.connector.salesforce.schema.SalesforceActivityFeedItemTypes;
import com.selvovo.connector.salesforce.schema.SalesforceCommentType;
import com.selvovo.connector.salesforce.schema.SalesforceFieldBuilders;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Retrieve all objects that exist as comments on an entity.
 */
class SalesforceCommentRetriever extends SalesforceSubEntityRetriever<SalesforceObject> {

	/**
	 * Decides which relationship is read, whether any fetch happens at all, and whether feed-item
	 * filtering applies.
	 */
	private final SalesforceCommentType commentType;

	SalesforceCommentRetriever(SalesforceRelatedObjects relatedObjects, RestClient client,
			SalesforceCommentType commentType) {
		super(relatedObjects, client);
		this.commentType = commentType;
	}

	@Override
	FieldTemplate<List<Comment>> getFieldTemplate() {
		return ArtifactFields.COMMENTS;
	}

	@Override
	Function<SalesforceObject, String> identityGetterForCreatedField() {
		// checkNotNull throws NullPointerException when the comment created-date field has no
		// identity, instead of looking up an attribute under a null name.
		return o -> o.getStringAttribute(Preconditions.checkNotNull(SalesforceFieldBuilders.commentCreatedDate()
				.getIdentity()));
	}

	@Override
	List<SalesforceObject> retrieveSubEntityObjects() {
		String commentRelationshipName = commentType.getRelationshipName();
		// The NO_COMMENTS test runs first, so the related-objects view is never asked about that
		// type's relationship name.
		if (!SalesforceCommentType.NO_COMMENTS.equals(commentType)
				&& relatedObjects.relationshipMightHaveResults(commentRelationshipName)) {
			return retrieveFromRelationship(commentType.getRelationshipName()).stream()
					.filter(isSupportedCommentType())
					.collect(Collectors.toList());
		} else {
			return Collections.emptyList();
		}
	}

	private List<SalesforceObject> retrieveFromRelationship(String relationshipName) {
		// The {#$type} and {#id} placeholders stay in the path for the client to fill, so a
		// relationship name r gives "/sobjects/{#$type}/{#id}/r".
		return retrieveObjects("/sobjects/{#$type}/{#id}/" + relationshipName);
	}

	private List<SalesforceObject> retrieveObjects(String url) {
		return client.doGetPaged(url, SalesforceObjectQueryResponse.class,
				new SalesforcePaginationStrategy(), SalesforceObjectQueryResponse::getRecords);
	}

	private Predicate<SalesforceObject> isSupportedCommentType() {
		// A fresh predicate is chosen per call from the comment type; only FEED_COMMENT drops
		// records, using the feed item type check.
		return SalesforceCommentType.FEED_COMMENT.equals(commentType) ?
				SalesforceActivityFeedItemTypes::isSupportedFeedItemType : Predicates.alwaysTrue();
	}
}
