/*
 * Filters Salesforce object descriptions: isSupportable decides whether an object can be used at
 * all, and isTreatedAsArtifact whether it counts as an artifact. Both compare the object's name
 * against fixed lists with equals, so matching is exact and case-sensitive.
 */
package com.selvovo.connector.salesforce.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.connector.salesforce.model.SalesforceSobjectResult;

import java.util.List;

public class SalesforceObjectProperties {

	private static final List<String> UNSUPPORTED_TYPES = ImmutableList.of("ActionLinkGroupTemplate",
			"ActionLinkTemplate", "CollaborationGroup", "CollaborationGroupMember", "CollaborationGroupRecord",
			"ContentWorkspace", "CustomPermission", "CustomPermissionDependency", "EmailMessage", "SocialPost",
			"EntitySubscription", "FeedItem", "FlowInterview", "SecureAgentsCluster", "StreamingChannel", "Topic");

	/**
	 * Includes the three comment object names taken from SalesforceCommentType, so changing an
	 * objectName there also changes this list.
	 */
	private static final List<String> UNSUPPORTED_FROM_ARTIFACT_LINKS = ImmutableList.of("User", "Attachment",
			"GoogleDoc", "ContentDocument", "ContentNote", "ContentVersion",
			SalesforceCommentType.FEED_COMMENT.getObjectName(), SalesforceCommentType.CASE_COMMENT.getObjectName(),
			SalesforceCommentType.IDEA_COMMENT.getObjectName());

	/**
	 * All three checks must pass. For example, an object named "Topic" is rejected even when it is
	 * retrievable, queryable and layoutable.
	 */
	public static boolean isSupportable(SalesforceSobjectResult sobject) {
		return isNotUnsupported(sobject) && isNotHistoryObject(sobject) && hasSufficientPermissions(sobject);
	}

	public static boolean isTreatedAsArtifact(SalesforceSobjectResult sobject) {
		return !UNSUPPORTED_FROM_ARTIFACT_LINKS.contains(sobject.getName());
	}

	private static boolean hasSufficientPermissions(SalesforceSobjectResult sobject) {
		return sobject.isRetrievable() && sobject.isQueryable() && sobject.isLayoutable();
	}

	private static boolean isNotUnsupported(SalesforceSobjectResult sobject) {
		return !UNSUPPORTED_TYPES.contains(sobject.getName());
	}

	/**
	 * Any object without a key prefix is excluded, whatever its name or permissions.
	 */
	private static boolean isNotHistoryObject(SalesforceSobjectResult sobject) {
		return sobject.getKeyPrefix() != null;
	}

}
