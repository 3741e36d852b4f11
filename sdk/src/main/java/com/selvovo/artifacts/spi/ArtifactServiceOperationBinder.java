package com.selvovo.artifacts.spi;

import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DefineArtifactLinkSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.spi.artifact.DefineArtifactWebLinkCreationSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DefineArtifactWebLinkSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DefinePersonSearchScopeSchemaOperation;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationOperation;
import com.selvovo.artifacts.spi.containment.DefineContainmentSchemaOperation;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinderOperation;
import com.selvovo.artifacts.spi.person.ListPersonsOperation;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.spi.person.SearchPersonOperation;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.artifacts.spi.state.RetrieveArtifactSchemaScopeStateOperation;
import com.selvovo.artifacts.spi.testmanagement.DefineTestStepCreationSchemaOperation;
import com.selvovo.artifacts.spi.testmanagement.DefineTestStepSchemaOperation;
import com.selvovo.artifacts.spi.transition.ListArtifactTransitionsOperation;
import com.selvovo.artifacts.spi.transition.PerformArtifactTransitionOperation;
import com.selvovo.artifacts.spi.transition.RetrieveArtifactWorkflowOperation;
import com.selvovo.artifacts.spi.worklog.DefineArtifactWorklogCreationSchemaOperation;
import com.selvovo.artifacts.spi.worklog.DefineArtifactWorklogSchemaOperation;

/**
 * Binds the operations of the artifact service, and the repository's authentication and state retrieval.
 */
public class ArtifactServiceOperationBinder {

	/**
	 * The same bindings that the repository service binder fills; together they form the one set
	 * that every repository runtime is given.
	 */
	private final OperationBindings bindings;

	/**
	 * Only the connector creates it, once, when its service bindings are first needed.
	 */
	ArtifactServiceOperationBinder(OperationBindings bindings) {
		this.bindings = bindings;
	}

	public void bindArtifactServiceCapabilitiesTo(Class<? extends DefineArtifactServiceCapabilitiesOperation> operation) {
		bindings.bind(DefineArtifactServiceCapabilitiesOperation.class, operation);
	}

	public void bindArtifactSchemaScopeTo(Class<? extends DefineArtifactSchemaScopeOperation> operation) {
		bindings.bind(DefineArtifactSchemaScopeOperation.class, operation);
	}

	public void bindArtifactSchemaRetrievalTo(Class<? extends DefineArtifactSchemaOperation> operation) {
		bindings.bind(DefineArtifactSchemaOperation.class, operation);
	}

	public void bindCreationSchemaTo(Class<? extends DefineArtifactCreationSchemaOperation> operation) {
		bindings.bind(DefineArtifactCreationSchemaOperation.class, operation);
	}

	public void bindListFieldOptionsTo(Class<? extends ListArtifactFieldOptionsOperationBinderOperation> operation) {
		bindings.bind(ListArtifactFieldOptionsOperationBinderOperation.class, operation);
	}

	public void bindArtifactCreationTo(Class<? extends CreateArtifactOperation> operation) {
		bindings.bind(CreateArtifactOperation.class, operation);
	}

	public void bindArtifactRetrievalTo(Class<? extends RetrieveArtifactOperation> operation) {
		bindings.bind(RetrieveArtifactOperation.class, operation);
	}

	public void bindArtifactUpdateTo(Class<? extends UpdateArtifactOperation> operation) {
		bindings.bind(UpdateArtifactOperation.class, operation);
	}

	public void bindArtifactDeletionTo(Class<? extends DeleteArtifactOperation> operation) {
		bindings.bind(DeleteArtifactOperation.class, operation);
	}

	public void bindListSearchTypesTo(Class<? extends ListArtifactSearchTypesOperation> operation) {
		bindings.bind(ListArtifactSearchTypesOperation.class, operation);
	}

	public void bindSearchArtifactTo(Class<? extends SearchArtifactOperationBinderOperation> operation) {
		bindings.bind(SearchArtifactOperationBinderOperation.class, operation);
	}

	public void bindArtifactLinkSchemaTo(Class<? extends DefineArtifactLinkSchemaOperation> operation) {
		bindings.bind(DefineArtifactLinkSchemaOperation.class, operation);
	}

	public void bindCommentSchemaTo(Class<? extends DefineArtifactCommentSchemaOperation> operation) {
		bindings.bind(DefineArtifactCommentSchemaOperation.class, operation);
	}

	public void bindCommentCreationSchemaTo(Class<? extends DefineArtifactCommentCreationSchemaOperation> operation) {
		bindings.bind(DefineArtifactCommentCreationSchemaOperation.class, operation);
	}

	public void bindWebLinkSchemaTo(Class<? extends DefineArtifactWebLinkSchemaOperation> operation) {
		bindings.bind(DefineArtifactWebLinkSchemaOperation.class, operation);
	}

	public void bindWebLinkCreationSchemaTo(Class<? extends DefineArtifactWebLinkCreationSchemaOperation> operation) {
		bindings.bind(DefineArtifactWebLinkCreationSchemaOperation.class, operation);
	}

	public void bindAttachmentSchemaTo(Class<? extends DefineArtifactAttachmentSchemaOperation> operation) {
		bindings.bind(DefineArtifactAttachmentSchemaOperation.class, operation);
	}

	public void bindAttachmentCreationSchemaTo(Class<? extends DefineArtifactAttachmentCreationSchemaOperation> operation) {
		bindings.bind(DefineArtifactAttachmentCreationSchemaOperation.class, operation);
	}

	public void bindAttachmentCreationTo(Class<? extends CreateArtifactAttachmentOperation> operation) {
		bindings.bind(CreateArtifactAttachmentOperation.class, operation);
	}

	public void bindAttachmentRetrievalTo(Class<? extends RetrieveArtifactAttachmentOperation> operation) {
		bindings.bind(RetrieveArtifactAttachmentOperation.class, operation);
	}

	public void bindAttachmentDeletionTo(Class<? extends DeleteArtifactAttachmentOperation> operation) {
		bindings.bind(DeleteArtifactAttachmentOperation.class, operation);
	}

	public void bindPersonHandleSchemaTo(Class<? extends DefinePersonHandleSchemaOperation> operation) {
		bindings.bind(DefinePersonHandleSchemaOperation.class, operation);
	}

	public void bindPersonSchemaTo(Class<? extends DefinePersonSchemaOperation> operation) {
		bindings.bind(DefinePersonSchemaOperation.class, operation);
	}

	public void bindPersonSearchScopeSchemaTo(Class<? extends DefinePersonSearchScopeSchemaOperation> operation) {
		bindings.bind(DefinePersonSearchScopeSchemaOperation.class, operation);
	}

	/**
	 * Whether this is bound decides supportsPersonRetrieval in the connector capabilities.
	 */
	public void bindPersonRetrievalTo(Class<? extends RetrievePersonOperation> operation) {
		bindings.bind(RetrievePersonOperation.class, operation);
	}

	/**
	 * Binding this or bindListPersonsTo makes the connector report person search.
	 */
	public void bindPersonSearchTo(Class<? extends SearchPersonOperation> operation) {
		bindings.bind(SearchPersonOperation.class, operation);
	}

	/**
	 * Persons that can be listed count as searchable, so this binding alone turns on person search
	 * in the capabilities.
	 */
	public void bindListPersonsTo(Class<? extends ListPersonsOperation> operation) {
		bindings.bind(ListPersonsOperation.class, operation);
	}

	public void bindContainmentSchemaTo(Class<? extends DefineContainmentSchemaOperation> operation) {
		bindings.bind(DefineContainmentSchemaOperation.class, operation);
	}

	public void bindListContainersTo(Class<? extends ListContainerOperationBinderOperation> operation) {
		bindings.bind(ListContainerOperationBinderOperation.class, operation);
	}

	public void bindArtifactWorkflowRetrievalTo(Class<? extends RetrieveArtifactWorkflowOperation> operation) {
		bindings.bind(RetrieveArtifactWorkflowOperation.class, operation);
	}

	public void bindListTransitionsTo(Class<? extends ListArtifactTransitionsOperation> operation) {
		bindings.bind(ListArtifactTransitionsOperation.class, operation);
	}

	public void bindPerformTransitionTo(Class<? extends PerformArtifactTransitionOperation> operation) {
		bindings.bind(PerformArtifactTransitionOperation.class, operation);
	}

	public void bindTestStepSchemaTo(Class<? extends DefineTestStepSchemaOperation> operation) {
		bindings.bind(DefineTestStepSchemaOperation.class, operation);
	}

	public void bindTestStepCreationSchemaTo(Class<? extends DefineTestStepCreationSchemaOperation> operation) {
		bindings.bind(DefineTestStepCreationSchemaOperation.class, operation);
	}

	public void bindWorklogSchemaTo(Class<? extends DefineArtifactWorklogSchemaOperation> operation) {
		bindings.bind(DefineArtifactWorklogSchemaOperation.class, operation);
	}

	public void bindWorklogCreationSchemaTo(Class<? extends DefineArtifactWorklogCreationSchemaOperation> operation) {
		bindings.bind(DefineArtifactWorklogCreationSchemaOperation.class, operation);
	}

	/**
	 * Bound with the artifact operations, so it belongs to the bindings that every repository
	 * runtime is given.
	 */
	public void bindRepositoryStateRetrievalTo(Class<? extends RetrieveRepositoryStateOperation> operation) {
		bindings.bind(RetrieveRepositoryStateOperation.class, operation);
	}

	public void bindArtifactSchemaScopeStateRetrievalTo(Class<? extends RetrieveArtifactSchemaScopeStateOperation> operation) {
		bindings.bind(RetrieveArtifactSchemaScopeStateOperation.class, operation);
	}

	/**
	 * Part of the same bindings as the artifact operations, though it concerns the repository
	 * rather than an artifact.
	 */
	public void bindAuthenticationTo(Class<? extends AuthenticationOperation> operation) {
		bindings.bind(AuthenticationOperation.class, operation);
	}
}
