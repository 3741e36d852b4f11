package com.selvovo.artifacts.spi;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactServiceCapabilities;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.RepositoryRuntime.CallContext;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.testmanagement.DefineTestStepCreationSchemaOperation;
import com.selvovo.artifacts.spi.transition.PerformArtifactTransitionOperation;
import com.selvovo.artifacts.spi.transition.RetrieveArtifactWorkflowOperation;
import com.selvovo.artifacts.spi.worklog.DefineArtifactWorklogSchemaOperation;

import java.util.function.Predicate;

/**
 * The capabilities of an artifact service for a schema scope: a call is supported when an operation is bound for it
 * and the connector's capabilities operation (if any) agrees.
 */
final class DefaultArtifactServiceCapabilities implements ArtifactServiceCapabilities {

	private final RepositoryRuntime runtime;

	private final ArtifactSchemaScope scope;

	DefaultArtifactServiceCapabilities(RepositoryRuntime runtime, ArtifactSchemaScope scope) {
		this.runtime = runtime;
		this.scope = scope;
	}

	/**
	 * With no capabilities operation bound, every capability counts as declared, so only the
	 * binding decides. Otherwise the bound operation is asked for this scope.
	 */
	private boolean declares(Predicate<DefineArtifactServiceCapabilitiesOperation> capability) {
		if (!runtime.getBindings().has(DefineArtifactServiceCapabilitiesOperation.class)) {
			return true;
		}
		return runtime.callWith(DefineArtifactServiceCapabilitiesOperation.class, new CallContext(scope, null, scope),
				capability::test);
	}

	/**
	 * The binding is checked first, so the capabilities operation is only consulted when the call
	 * itself is bound for the scope.
	 */
	private boolean supports(Class<?> call, Predicate<DefineArtifactServiceCapabilitiesOperation> capability) {
		return runtime.supports(call, scope) && declares(capability);
	}

	@Override
	public boolean supportsArtifactSchema() {
		return supports(DefineArtifactSchemaOperation.class, operation -> operation.supportsArtifactSchema(scope));
	}

	@Override
	public boolean supportsCreateArtifact() {
		return supports(CreateArtifactOperation.class, operation -> operation.supportsCreateArtifact(scope));
	}

	@Override
	public boolean supportsUpdateArtifact() {
		return supports(UpdateArtifactOperation.class, operation -> operation.supportsUpdateArtifact(scope));
	}

	@Override
	public boolean supportsCreateAttachment() {
		return supports(CreateArtifactAttachmentOperation.class,
				operation -> operation.supportsCreateAttachment(scope));
	}

	@Override
	public boolean supportsRetrieveAttachment() {
		// There is no capability method for retrieving attachments, so the binding alone decides.
		return runtime.supports(RetrieveArtifactAttachmentOperation.class, scope);
	}

	@Override
	public boolean supportsCreateTestSteps() {
		return supports(DefineTestStepCreationSchemaOperation.class,
				operation -> operation.supportsCreateTestSteps(scope));
	}

	@Override
	public boolean supportsTransitions() {
		return supports(PerformArtifactTransitionOperation.class, operation -> operation.supportsTransitions(scope));
	}

	@Override
	public boolean supportsArtifactWorkflowRetrieval() {
		return supports(RetrieveArtifactWorkflowOperation.class,
				operation -> operation.supportsArtifactWorkflowRetrieval(scope));
	}

	@Override
	public boolean supportsWorklogSchema() {
		// As for retrieving attachments, the binding alone decides for the worklog schema.
		return runtime.supports(DefineArtifactWorklogSchemaOperation.class, scope);
	}

	@Override
	public boolean supportsQueryLanguageSearch() {
		// The artifact service must also support it, on top of the binding and the declared
		// capability.
		return supports(SearchArtifactOperationBinderOperation.class,
				operation -> operation.supportsQueryLanguageSearch(scope))
				&& runtime.getArtifactService().supportsQueryLanguageSearch();
	}

	@Override
	public boolean supportsSortedCollectionSearch() {
		// True when at least one listed search type returns results in modification order. False
		// when the service lists no search types.
		return runtime.getArtifactService().listSearchTypes().stream()
				.anyMatch(this::supportsSearchResultsInModificationOrder);
	}

	@Override
	public boolean supportsSearchResultsInModificationOrder(SearchType searchType) {
		// Unlike the other capabilities, this is false when no capabilities operation is bound,
		// matching the method's false default.
		return runtime.getBindings().has(DefineArtifactServiceCapabilitiesOperation.class)
				&& declares(operation -> operation.supportsSearchResultsInModificationOrder(scope, searchType));
	}

	@Override
	public boolean supportsChangeDetection(Field<?> field) {
		// With no capabilities operation bound, changes to every field count as detectable.
		if (!runtime.getBindings().has(DefineArtifactServiceCapabilitiesOperation.class)) {
			return true;
		}
		// The operation fills this collector. Its default implementation declares no fields.
		ChangeDetectionSupport support = new ChangeDetectionSupport();
		runtime.callWith(DefineArtifactServiceCapabilitiesOperation.class, new CallContext(scope, null, scope),
				operation -> {
					operation.collectChangeDetectionSupport(scope, support);
					// The value is unused; returning null only satisfies the function passed to
					// callWith.
					return null;
				});
		return support.canDetectChanges(field);
	}
}
