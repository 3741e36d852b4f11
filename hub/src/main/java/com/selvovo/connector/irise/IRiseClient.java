/*
 * Wraps the shared REST client with typed calls for iRise projects, requirements, chapters,
 * templates, comments, requirement metadata, users, attachments, chapter content and
 * configurations. Each method builds a path template whose {placeholders} take the given arguments
 * in order, runs it, and unwraps the response envelope type into its collection or single element.
 * Project-scoped calls take the project id from a ValueWithLabel handle. The user, metadata and
 * configuration calls switch the base path instead. The only state is the client, so each call is
 * an independent request.
 */
package com.selvovo.connector.irise;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.StreamingMultipartPayload;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.model.IRiseAttachmentUploadResponse;
import com.selvovo.connector.irise.model.IRiseAttachments;
import com.selvovo.connector.irise.model.IRiseChapter;
import com.selvovo.connector.irise.model.IRiseChapterContent;
import com.selvovo.connector.irise.model.IRiseChapters;
import com.selvovo.connector.irise.model.IRiseCommentResponse;
import com.selvovo.connector.irise.model.IRiseComments;
import com.selvovo.connector.irise.model.IRiseConfigurations;
import com.selvovo.connector.irise.model.IRiseCreateComment;
import com.selvovo.connector.irise.model.IRiseCreateRequirement;
import com.selvovo.connector.irise.model.IRisePerson;
import com.selvovo.connector.irise.model.IRisePersons;
import com.selvovo.connector.irise.model.IRiseProject;
import com.selvovo.connector.irise.model.IRiseProjects;
import com.selvovo.connector.irise.model.IRiseRequirement;
import com.selvovo.connector.irise.model.IRiseRequirementMetadata;
import com.selvovo.connector.irise.model.IRiseRequirementMetadatum;
import com.selvovo.connector.irise.model.IRiseRequirements;
import com.selvovo.connector.irise.model.IRiseUpdateRequirement;
import com.selvovo.connector.irise.schema.IRiseArtifactHandleSchema;

import java.util.Collection;

public class IRiseClient {
	/**
	 * Holds all connection settings; every path below is relative to whatever base path this
	 * client already carries.
	 */
	private final RestClient client;

	public IRiseClient(RestClient client) {
		this.client = client;
	}

	public Collection<IRiseProject> getProjects() {
		// An empty path asks for the base path itself, which returns the project list.
		final IRiseProjects projects = client.doGet("", IRiseProjects.class);
		return projects.getProjects();
	}

	public IRiseRequirement createRequirement(ValueWithLabel projectHandle,
			IRiseCreateRequirement createRequirementRequest) {
		RestResponse<IRiseRequirements> response = client.createPost("/{project}/requirements", projectHandle.getId())
				.execute(IRiseRequirements.class, createRequirementRequest);
		// The create call answers with the same envelope used for reads. getOnlyElement throws if
		// that envelope holds zero requirements or more than one, so a missing echo surfaces as an
		// exception rather than a null.
		return Iterables.getOnlyElement(response.getPayload().getRequirements());
	}

	public IRiseChapter createChapter(ValueWithLabel projectHandle, IRiseChapter chapter) {
		// Chapters are posted as the model object itself, and the created chapter is read back
		// from a single-element envelope.
		IRiseChapters response = client.createPost("/{project}/chapters", projectHandle.getId())
				.execute(IRiseChapters.class, chapter).getPayload();
		return Iterables.getOnlyElement(response.getChapters());
	}

	public Collection<IRiseRequirement> getRequirements(ValueWithLabel projectHandle) {
		RestResponse<IRiseRequirements> response = client
				.createGet("/{project}/requirements", projectHandle.getId()).execute(IRiseRequirements.class);
		return response.getPayload().getRequirements();
	}

	/**
	 * Both the project and the key must be present on the handle; getAttributeChecked is used so a
	 * handle missing either one fails here, before any request is sent.
	 */
	public IRiseRequirement getRequirementByArtifactHandle(ArtifactHandle artifactHandle) {
		ValueWithLabel iriseProject = artifactHandle
				.getAttributeChecked(IRiseArtifactHandleSchema.PROJECT);
		String requirementKey = artifactHandle.getAttributeChecked(IRiseArtifactHandleSchema.KEY);
		return getRequirement(iriseProject, requirementKey);
	}

	/**
	 * For example, project id "P1" and key "R7" request /P1/requirements/R7, and the single
	 * requirement in the response is returned.
	 */
	public IRiseRequirement getRequirement(ValueWithLabel projectHandle, String requirementKey) {
		RestResponse<IRiseRequirements> response = client.createGet("/{project}/requirements/{key}",
				projectHandle.getId(), requirementKey).execute(IRiseRequirements.class);
		return Iterables.getOnlyElement(response.getPayload().getRequirements());
	}

	public Collection<IRiseChapter> getChapters(ValueWithLabel projectHandle) {
		RestResponse<IRiseChapters> response = client.createGet("/{project}/chapters", projectHandle.getId()).execute(
				IRiseChapters.class);
		return response.getPayload().getChapters();
	}

	public IRiseChapter getChapter(ValueWithLabel projectHandle, String chapterKey) {
		RestResponse<IRiseChapters> response = client.createGet("/{project}/chapters/{key}", projectHandle.getId(),
				chapterKey).execute(IRiseChapters.class);
		return Iterables.getOnlyElement(response.getPayload().getChapters());
	}

	/**
	 * Templates come from the same chapters endpoint, filtered by the type=TEMPLATE query, so they
	 * arrive as IRiseChapter objects.
	 */
	public Collection<IRiseChapter> getTemplates(ValueWithLabel projectHandle) {
		RestResponse<IRiseChapters> response = client.createGet("/{project}/chapters?type=TEMPLATE",
				projectHandle.getId()).execute(IRiseChapters.class);
		return response.getPayload().getChapters();
	}

	public void deleteRequirement(ValueWithLabel projectHandle, String attributeKey) {
		// Void.class means no response body is read; only the request's outcome counts.
		client.createDelete("/{project}/requirements/{key}", projectHandle.getId(), attributeKey).execute(Void.class);
	}

	public void deleteChapter(ValueWithLabel projectHandle, String attributeKey) {
		client.createDelete("/{project}/chapters/{key}", projectHandle.getId(), attributeKey).execute(Void.class);
	}

	public IRiseRequirement updateRequirement(ValueWithLabel projectHandle, String requirementKey,
			IRiseUpdateRequirement updateRequirement) {
		// The cast to Object picks the private overload below rather than calling this method
		// again, so both public update methods share one PUT path.
		return updateRequirement(projectHandle, requirementKey, (Object) updateRequirement);
	}

	public IRiseRequirement updateAttachment(ValueWithLabel projectHandle, String requirementKey,
			IRiseAttachments updateAttachments) {
		return updateRequirement(projectHandle, requirementKey, (Object) updateAttachments);
	}

	/**
	 * Requirement edits and attachment lists are both sent as a PUT to the requirement. The
	 * updated requirement is read back from a single-element envelope.
	 */
	private IRiseRequirement updateRequirement(ValueWithLabel projectHandle, String requirementKey, Object request) {
		RestResponse<IRiseRequirements> response = client.createPut("/{project}/requirements/{key}",
				projectHandle.getId(), requirementKey).execute(IRiseRequirements.class, request);
		return Iterables.getOnlyElement(response.getPayload().getRequirements());
	}

	public void createComment(ValueWithLabel projectHandle, IRiseCreateComment comment) {
		// The response is parsed as IRiseComments but discarded, so callers get no handle to the
		// new comment.
		client.createPost("/{project}/comments", projectHandle.getId()).execute(IRiseComments.class, comment);

	}

	public Collection<IRiseCommentResponse> getComments(ValueWithLabel projectHandle, String targetKey) {
		// Comments are listed per target through the target query parameter rather than a nested
		// path.
		RestResponse<IRiseComments> response = client.createGet("/{project}/comments?target={key}",
				projectHandle.getId(), targetKey).execute(IRiseComments.class);
		return response.getPayload().getComments();
	}

	public Collection<IRiseRequirementMetadatum> getRequirementMetadata(ValueWithLabel projectHandle) {
		// Metadata uses the /metadata/projects base in place of the client's default, then the
		// usual project/requirements suffix.
		RestResponse<IRiseRequirementMetadata> response = client
				.withBasePath("/metadata/projects")
				.createGet("/{project}/requirements", projectHandle.getId()).execute(IRiseRequirementMetadata.class);
		return response.getPayload().getMetadata();
	}

	public IRisePerson getPerson(String username) {
		// Looks up one user under the /users base. getOnlyElement throws unless exactly one person
		// comes back.
		RestResponse<IRisePersons> response = client.withBasePath("/users").createGet("/{username}", username)
				.execute(IRisePersons.class);
		return Iterables.getOnlyElement(response.getPayload().getPersons());
	}

	public IRisePersons listPersons() {
		// An empty path against the /users base returns the whole user list, still wrapped in its
		// envelope.
		return client.withBasePath("/users").doGet("", IRisePersons.class);
	}

	public String uploadAttachment(ValueWithLabel projectHandle, StreamingMultipartPayload attachmentPayload) {
		RestResponse<IRiseAttachmentUploadResponse> response = client
				.createPost("/{project}/attachments", projectHandle.getId())
				.execute(IRiseAttachmentUploadResponse.class, attachmentPayload);
		// The upload's only result is the new attachment id, which checkNotNull turns into an
		// exception if the server omits it.
		return Preconditions.checkNotNull(response.getPayload().getId());
	}

	public void retrieveAttachment(ValueWithLabel projectHandle, String attachmentId, ContentSink contentSink) {
		RestRequest getRequest = client.createGet("/{project}/attachments/{attachment}", projectHandle.getId(),
				attachmentId);
		// The body is streamed straight into the sink instead of being parsed into a model object.
		getRequest.executeStreamInto(contentSink);
	}

	public void deleteAttachment(ValueWithLabel projectHandle, String attachmentId) {
		RestRequest deleteRequest = client.createDelete("/{project}/attachments/{attachment}", projectHandle.getId(),
				attachmentId);
		deleteRequest.execute(Void.class);
	}

	public void updateChapterContent(ValueWithLabel projectHandle, String id, IRiseChapterContent content) {
		// Chapter content is addressed by its own content id under /content, not by the chapter
		// key.
		client.createPut("/{project}/content/{contentId}", projectHandle.getId(), id).execute(Void.class, content);

	}

	public IRiseConfigurations getConfigurations() {
		// An empty base path makes /configurations resolve from the server root rather than under
		// the project base.
		return client.withBasePath("").doGet("/configurations", IRiseConfigurations.class);
	}

}
