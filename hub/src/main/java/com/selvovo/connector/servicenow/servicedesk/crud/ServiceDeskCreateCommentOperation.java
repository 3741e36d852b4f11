package com.selvovo.connector.servicenow.servicedesk.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskTableApiUrlBuilder;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskArtifact;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Encapsulates functionality to execute add comment operations that pertain to
 * a delta.
 * 
 */
public class ServiceDeskCreateCommentOperation {
	private final RestClient client;
	private final Conversions conversions;
	private final ArtifactRepository repository;
	
	
	public ServiceDeskCreateCommentOperation(RestClient client, Conversions conversions, ArtifactRepository repository) {
		this.client = client;
		this.conversions = conversions;
		this.repository = repository;
	}
	
	/**
	 * Execute the creation of one or more comments via delta specifics.  
	 * @param sysId - the sys id of the artifact associated with the new comments
	 * @param input - the delta to which comment creations apply. 
	 */
	public void createComments(String sysId, ArtifactDelta input) {
		
		// for each new comment in the delta, update the artifact with
		// the comment field name mapped to the comment content
				
		if (input.toArtifact().getSchema().getField(ArtifactFields.COMMENTS)
				!= null) {
			// Comments are only built when the schema defines a comments field. The builder throws
			// if the artifact's table does not derive from task.
			List<Map<String, String>> commentsMaps = new ServiceDeskCommentsBuilder(input, conversions, repository).build();
			for (Map<String, String> additionalArtifact : commentsMaps) {
				// Each comment is sent as its own PUT, in builder order. A failure stops the
				// remaining comments.
				createComment(sysId, additionalArtifact);
			}
		}

	}

	private void createComment(String sysId, Map<String, String> artifact) {
		// The PUT targets the artifact's own record. The comment is written through the configured
		// journal field, not through a separate comment table.
		String tableItemUrl = new ServiceDeskTableApiUrlBuilder().table(artifact.get("type")).item(sysId).toItemUrl();
		client.createPut(tableItemUrl)
		.execute(ServiceDeskArtifact.class, getCommentTypeAndContentPair(artifact));
	}

	private Map<String, String> getCommentTypeAndContentPair(Map<String, String> artifact) {
		// The body holds exactly one entry, mapping the field name to the comment text.
		return Collections.singletonMap(artifact.get("element"), artifact.get(CommentFields.CONTENT.getIdentity()));
	}
	

}
