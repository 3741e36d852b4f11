package com.selvovo.artifacts.spi.artifact;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.Operation;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.artifacts.types.testmanagement.TestStepBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Base of the operations that work on the artifacts of one repository: factories for the handles, scopes, working
 * copies and value builders the operations fill, all bound to the repository's {@link ArtifactService}.
 */
public abstract class ArtifactOperationSupport implements Operation {

	/**
	 * Set by injection after construction, so none of these methods can be used from a subclass
	 * constructor.
	 */
	@Inject
	private ArtifactService artifactService;

	/**
	 * The service of the repository the operation works on.
	 */
	protected ArtifactService getArtifactService() {
		return artifactService;
	}

	/**
	 * A new, empty schema scope; set its values, then create a working copy for it.
	 */
	protected ArtifactSchemaScope newArtifactSchemaScope() {
		// Each call asks the service again, so callers get separate scopes.
		return artifactService.getArtifactSchemaScope();
	}

	/**
	 * A new, empty working copy with the artifact schema of the scope.
	 */
	protected ArtifactWorkingCopy newArtifactWorkingCopy(ArtifactSchemaScope scope) {
		return artifactService.newArtifactWorkingCopy(scope);
	}

	/**
	 * A new, empty working copy whose schema has exactly the given fields, for connectors that work out the schema
	 * of an artifact themselves.
	 */
	protected ArtifactWorkingCopy newArtifactWorkingCopy(List<Field<?>> fields) {
		// The handle schema comes from a fresh handle builder, so it matches the handles
		// newHandleBuilder makes for this repository.
		return new ArtifactWorkingCopy(new Schema(fields), newHandleBuilder().getSchema(),
				artifactService.getRepository().toHandle());
	}

	/**
	 * A working copy of the existing artifact of a handle, with the artifact schema of the scope, holding the values
	 * of the scope and of the handle.
	 */
	protected ArtifactWorkingCopy newArtifactWorkingCopy(ArtifactSchemaScope scope, ArtifactHandle handle) {
		// made by the service as a new one is, so that the scope is that of the running call too
		ArtifactWorkingCopy workingCopy = artifactService.newArtifactWorkingCopy(scope);
		// Copied after the working copy is made, with the same copier settings scopeOf uses, so
		// handle values are applied the same way scope values are.
		EntityAttributeCopier.from(handle).to(workingCopy).equivalentFieldsOnly().skipMissingTargetFields().copy();
		return workingCopy;
	}

	/**
	 * A new builder of a handle to an artifact of the repository.
	 */
	protected ArtifactHandleBuilder newHandleBuilder() {
		// Bound to the service's connector and repository, so every handle an operation builds
		// belongs to this repository.
		return ArtifactHandle.builder(artifactService.getConnector(), artifactService.getRepository());
	}

	protected PersonHandleBuilder newPersonHandleBuilder() {
		return artifactService.newPersonHandleBuilder();
	}

	protected AttachmentBuilder newAttachmentBuilder(ArtifactWorkingCopy workingCopy) {
		return artifactService.newAttachmentBuilder(workingCopy);
	}

	protected CommentBuilder newCommentBuilder(ArtifactWorkingCopy workingCopy) {
		return artifactService.newCommentBuilder(workingCopy);
	}

	protected WebLinkBuilder newWebLinkBuilder(ArtifactWorkingCopy workingCopy, Field<List<WebLink>> field) {
		return artifactService.newWebLinkBuilder(workingCopy, field);
	}

	protected WorklogBuilder newWorklogBuilder(ArtifactWorkingCopy workingCopy) {
		return artifactService.newWorklogBuilder(workingCopy);
	}

	/**
	 * A builder of test steps with the test step schema of the working copy's scope.
	 */
	protected TestStepBuilder newTestStepBuilder(ArtifactWorkingCopy workingCopy) {
		// The scope is derived from the working copy's current values, so its scope fields should
		// be set before a test step builder is asked for.
		return artifactService.newTestStepBuilder(scopeOf(workingCopy));
	}

	/**
	 * The schema scope of an entity: a new scope holding the entity's values of the scope fields.
	 */
	protected ArtifactSchemaScope scopeOf(Entity entity) {
		// A fresh scope on each call; the entity itself is not changed.
		ArtifactSchemaScope scope = newArtifactSchemaScope();
		EntityAttributeCopier.from(entity).to(scope).equivalentFieldsOnly().skipMissingTargetFields().copy();
		return scope;
	}

	/**
	 * A builder of search results with the handle fields, the scope fields and the revision and summary fields.
	 */
	protected PartialArtifactBuilder partialArtifactBuilder(Field<?> revisionField, Field<?> summaryField) {
		return partialArtifactBuilder(ImmutableList.of(revisionField, summaryField));
	}

	/**
	 * A builder of search results with the handle fields, the scope fields and the revision, summary and formatted
	 * id fields.
	 */
	protected PartialArtifactBuilder partialArtifactBuilder(Field<?> revisionField, Field<?> summaryField,
			Field<?> formattedIdField) {
		return partialArtifactBuilder(ImmutableList.of(revisionField, summaryField, formattedIdField));
	}

	private PartialArtifactBuilder partialArtifactBuilder(List<Field<?>> resultFields) {
		// Keyed by identity with putIfAbsent, so the first field wins and order is handle fields,
		// then scope fields, then result fields. Example: a summary field sharing an identity with
		// a scope field is dropped and the scope field kept.
		Map<String, Field<?>> fields = new LinkedHashMap<>();
		for (Field<?> field : newHandleBuilder().getSchema().getFields()) {
			fields.putIfAbsent(field.getIdentity(), field);
		}
		for (Field<?> field : newArtifactSchemaScope().getSchema().getFields()) {
			fields.putIfAbsent(field.getIdentity(), field);
		}
		for (Field<?> field : resultFields) {
			fields.putIfAbsent(field.getIdentity(), field);
		}
		// Passed as a method reference so each handle the builder makes later starts from a fresh
		// handle builder.
		return new PartialArtifactBuilder(new Schema(new ArrayList<>(fields.values())),
				this::newHandleBuilder);
	}

	/**
	 * Returns a runtime exception as is and wraps a checked one in a {@link ConnectorException}, for
	 * {@code throw propagate(e)}.
	 */
	protected static RuntimeException propagate(Exception e) {
		// Unchecked exceptions are rethrown here as is; only checked ones reach the wrapping
		// below.
		Throwables.throwIfUnchecked(e);
		// Returned rather than thrown so the caller writes "throw propagate(e)" and the compiler
		// sees that path end; the message may be null.
		return new ConnectorException(e.getMessage(), e);
	}
}
