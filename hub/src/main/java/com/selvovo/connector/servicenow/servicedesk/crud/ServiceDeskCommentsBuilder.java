package com.selvovo.connector.servicenow.servicedesk.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.convert.fields.ServiceDeskCommentFieldNames;
import com.selvovo.connector.servicenow.servicedesk.options.ServiceDeskTypeProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builder to generate REST payloads for comment additions and
 * updates.
 * 
 *
 */
public class ServiceDeskCommentsBuilder {
	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceDeskCommentsBuilder.class);
	private final ArtifactDelta delta;
	private final Conversions conversions;
	private final ValueWithLabel tableType;
	private final ArtifactRepository repository;


	public ServiceDeskCommentsBuilder(ArtifactDelta delta, Conversions conversions, ArtifactRepository repository) {
		this.conversions = conversions;
		this.repository = repository;
		// The delta must be non-null. Construction fails with IllegalStateException unless the
		// artifact's type has task among its ancestor tables.
		this.delta = Preconditions.checkNotNull(delta);
		// Comments are only supported on tables derived from the task table
		this.tableType = checkValidTableType(delta.toArtifact().getAttributeChecked(ArtifactFields.TYPE));
	}

	private ValueWithLabel checkValidTableType(ValueWithLabel type) {
		// getAncestorTables is expected to include the type's ancestor table names, and task must
		// be one of them.
		Preconditions.checkState(ServiceDeskTypeProcessor.getAncestorTables(type).contains("task"),
				"Comments are only supported on Task tables");
		return type;
	}

	/**
	 * Build a list of maps detailing the comment add requests to be made on the
	 * delta.
	 * <p>
	 * Each map represents one request, mapping: 
	 * the comment content identity - the comment message,
	 * "element" - the comment field name (private or public) on the repository,
	 * "type" - the table type of the artifact.
	 * @return the comment request maps
	 */
	public List<Map<String, String>> build() {
		List<Map<String, String>> commentArtifacts = new ArrayList<Map<String, String>>();

		List<Comment> comments = delta.getCommentsDelta().getNewComments();
		for (Comment comment : comments) {
			// Content and the private flag are converted per comment. A null private flag would
			// throw NullPointerException on unboxing in isCommentTypeSupported.
			ToModelValueConversion conversion = conversions.forEntity(comment);
			String contentString = conversion.convertValueOf(CommentFields.CONTENT).to(String.class);
			Boolean isPrivate = conversion.convertValueOf(CommentFields.PRIVATE).to(Boolean.class);
			// A comment is only emitted when the repository has an inbound field name configured
			// for its visibility. Otherwise it is logged and skipped, and no exception is thrown.
			if (isCommentTypeSupported(isPrivate)) {

				Map<String, String> artifactForComment = new HashMap<String, String>();
				artifactForComment.put(CommentFields.CONTENT.getIdentity(), contentString);
				// The repository-configured field name decides whether the comment is written as
				// private or public.
				artifactForComment.put("element", isPrivate
						? ServiceDeskCommentFieldNames.getPrivateCommentCreationFieldName(repository)
						: ServiceDeskCommentFieldNames.getPublicCommentCreationFieldName(repository));
				// The table type comes from the artifact's TYPE, and the caller uses it to build
				// the PUT URL.
				artifactForComment.put("type", tableType.getId());
				commentArtifacts.add(artifactForComment);
			} else {
				String commentType = isPrivate ? "Private"  : "Public";
				LOGGER.warn("Comment not created because no value has been entered for {} Comment Field (Inbound) on repository connection screen", commentType);
			}
		}
		return commentArtifacts;

	}

	/**
	 * Despite the Nullable annotation, a null value cannot be handled here because the ternary
	 * unboxes it.
	 */
	private boolean isCommentTypeSupported(@Nullable Boolean isPrivate) {
		return isPrivate ? ServiceDeskCommentFieldNames.getPrivateCommentCreationFieldName(repository) != null
				: ServiceDeskCommentFieldNames.getPublicCommentCreationFieldName(repository) != null;
	}

}
