/*
 * Fetches a requirement's comments from iRise and returns them as one flat list. Each top-level
 * comment is followed by its direct replies, and each reply is wrapped together with its parent's
 * id.
 */
package com.selvovo.connector.irise.crud;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.IRiseClient;
import com.selvovo.connector.irise.model.IRiseCommentModel;
import com.selvovo.connector.irise.model.IRiseCommentResponse;

import java.util.Collection;
import java.util.List;

/**
 * Retrieves comments for iRise using the rest API.
 */
public class IRiseCommentRetriever {

	private final RestClient client;
	private final ValueWithLabel project;
	
	public IRiseCommentRetriever(RestClient client, ValueWithLabel project) {
		this.client = client;
		this.project = project;
	}
	
	/**
	 * return all comments by flattening nested comments
	 * 
	 * @param key
	 *            iRise key
	 * @return all comments for this key
	 */
	public List<IRiseCommentModel> retrieveComments(String key) {
		List<IRiseCommentModel> returnValue = Lists.newArrayList();
		
		Collection<IRiseCommentResponse> retrievedComments = new IRiseClient(client).getComments(
				project, key);
		for (IRiseCommentResponse comment : retrievedComments) {

			IRiseCommentModel iRiseComment = new IRiseCommentModel(comment);
			returnValue.add(iRiseComment);

			// Only direct replies are visited, so replies to replies are not added.
			for (IRiseCommentResponse child : comment.getReplies()) {
				// For example, comment 7 with replies 8 and 9 gives the list 7, then 8 with parent
				// 7, then 9 with parent 7.
				IRiseCommentModel childModel = new IRiseCommentModel(child, comment.getId());
				returnValue.add(childModel);
			}
		}

		return returnValue;
	}
}
