package com.selvovo.artifacts;

import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.partial.ArtifactProfileBuilder;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinitionBuilder;
import com.selvovo.artifacts.types.ArtifactWorkflow;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.artifacts.types.AttachmentHandle;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.artifacts.types.testmanagement.TestStepBuilder;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Works on the artifacts of one configured repository.
 */
public interface ArtifactService extends OptionsProvider {

	ArtifactConnector getConnector();

	ArtifactRepository getRepository();

	/**
	 * Capabilities are asked per scope, so one service can support an operation for one scope and
	 * not for another.
	 */
	ArtifactServiceCapabilities getArtifactServiceCapabilities(ArtifactSchemaScope scope);

	/**
	 * A new, empty scope with the fields that select a schema (such as project and type).
	 */
	ArtifactSchemaScope getArtifactSchemaScope();

	Schema getArtifactSchema(ArtifactSchemaScope scope);

	Schema getArtifactCreationSchema(ArtifactSchemaScope scope);

	Schema getAttachmentSchema(ArtifactSchemaScope scope);

	/**
	 * The comments field is passed because a schema may hold more than one list-of-comments field,
	 * each with its own comment schema.
	 */
	Schema getCommentSchema(ArtifactSchemaScope scope, Field<List<Comment>> field);

	Schema getTestStepSchema(ArtifactSchemaScope scope);

	Schema getWorklogSchema(ArtifactSchemaScope scope);

	Schema getWorklogCreationSchema(ArtifactSchemaScope scope);

	Schema getPersonSchema();

	SearchDefinition getSearchDefinition(SearchType searchType);

	/**
	 * The definition of the first search type that implements the standard search type.
	 *
	 * @throws com.selvovo.artifacts.exceptions.UnsupportedConnectorOperationException
	 *             if no search type implements it
	 */
	SearchDefinition getSearchDefinition(StandardSearchType standardSearchType);

	List<SearchType> listSearchTypes();

	/**
	 * The options of the field for the entity (schema scope, artifact, search definition, ...).
	 */
	@Override
	Options listOptions(Entity entity, Field<?> field);

	List<ContainerLink> listContainers(Entity entity, Field<?> field);

	List<ContainerLink> listContainers(Entity entity, Field<?> field, @Nullable ContainerLink parent);

	/**
	 * Takes a delta, such as one from ArtifactWorkingCopy.toDelta(), where every value of a new
	 * artifact counts as a change.
	 */
	ArtifactHandle createArtifact(ArtifactDelta delta);

	Artifact retrieveArtifact(ArtifactHandle handle);

	Artifact retrieveArtifact(ArtifactHandle handle, ArtifactProfile profile);

	/**
	 * The delta holds only the changes against the original artifact of the working copy.
	 */
	void updateArtifact(ArtifactDelta delta);

	void search(SearchDefinition searchDefinition, PartialArtifactVisitor visitor);

	void createAttachment(ArtifactHandle handle, Attachment attachment, ContentSource content);

	void retrieveAttachment(AttachmentHandle handle, ContentSink sink);

	ArtifactWorkflow retrieveArtifactWorkflow(ArtifactSchemaScope scope);

	/**
	 * The transitions the artifact can take from its current state.
	 */
	List<Transition> listTransitions(Artifact artifact);

	void performTransition(ArtifactHandle handle, TransitionDelta transition);

	Person retrievePerson(PersonHandle handle);

	/**
	 * The one person whose field has the value, or null when there is none.
	 */
	@Nullable
	PersonHandle retrievePersonHandle(PersonSearchScope scope, Field<?> field, Object value);

	void searchPerson(PersonSearchScope scope, Field<?> field, Object value, PersonHandleVisitor visitor);

	ArtifactWorkingCopy newArtifactWorkingCopy(ArtifactSchemaScope scope);

	ArtifactProfileBuilder newArtifactProfileBuilder();

	AttachmentBuilder newAttachmentBuilder(ArtifactWorkingCopy workingCopy);

	CommentBuilder newCommentBuilder(ArtifactWorkingCopy workingCopy);

	/**
	 * The field is passed because a schema may hold more than one web link field.
	 */
	WebLinkBuilder newWebLinkBuilder(ArtifactWorkingCopy workingCopy, Field<List<WebLink>> field);

	WorklogBuilder newWorklogBuilder(ArtifactWorkingCopy workingCopy);

	TestStepBuilder newTestStepBuilder(ArtifactSchemaScope scope);

	Containment newContainment(ArtifactSchemaScope scope);

	PersonHandleBuilder newPersonHandleBuilder();

	PersonSearchScopeBuilder newPersonSearchScopeBuilder();

	QueryLanguageSearchDefinitionBuilder newQueryLanguageBuilder(ArtifactSchemaScope scope);
}
