/*
 * Posts the new comments of a comments delta to Remedy, making one work-info creation per comment
 * through the inherited work-info creation path.
 */
package com.selvovo.connector.bmc.remedy.comment;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.CommentsDelta;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.bmc.remedy.type.RemedySoapType;
import com.selvovo.connector.bmc.remedy.workinfo.RemedyWorkInfoCreationHandler;

import java.util.List;

public class RemedyCommentCreationHandler extends RemedyWorkInfoCreationHandler {

	public RemedyCommentCreationHandler(SoapClient soapClient, ArtifactService artifactService) {
		super(soapClient, artifactService);
	}

	public void postNewComments(CommentsDelta commentsDelta, Entity sourceEntity) {
		List<Comment> newComments = commentsDelta.getNewComments();
		// An empty delta returns here without any call.
		if (newComments.isEmpty()) {
			return;
		}
		postComments(newComments, sourceEntity);
	}

	private void postComments(List<Comment> newComments, Entity sourceEntity) {
		for (Comment c : newComments) {
			// Each comment is converted with the inherited toWorkInfoFields and created under the
			// type RemedySoapType derives from the source entity, one call per comment in list
			// order.
			createWorkInfo(toWorkInfoFields(c, sourceEntity), RemedySoapType.getType(sourceEntity));
		}
	}

}
