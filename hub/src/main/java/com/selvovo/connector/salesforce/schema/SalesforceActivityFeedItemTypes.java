package com.selvovo.connector.salesforce.schema;

import com.selvovo.connector.salesforce.model.SalesforceObject;

/**
 * Feed item types and how to tell whether a feed item can be handled as a comment.
 */
public class SalesforceActivityFeedItemTypes {

	public static final String FEED_ITEM_TYPE_FIELD = "Type";
	public static final String TEXT_POST = "TextPost";

	/**
	 * Only feed items that represent plain text (i.e. TextPosts) are
	 * supported. Post types other than the generic text post, such as polls,
	 * link posts, content posts, etc. are not supported.
	 */
	public static boolean isSupportedFeedItemType(SalesforceObject commentModelObject) {
		// A missing Type attribute counts as unsupported, because the call is made on the
		// constant.
		return TEXT_POST.equals(commentModelObject.getStringAttribute(FEED_ITEM_TYPE_FIELD));
	}

}
