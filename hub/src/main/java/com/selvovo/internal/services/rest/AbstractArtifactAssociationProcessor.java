/*
 * Reads an uploaded artifact association document through the REST association service and turns
 * each entry into an import association. It passes each one to the subclass's processAssociation
 * and tallies the outcome in one shared counter, whose totals become the returned upload summary.
 * Each entry goes through executeSafely twice. The first pass converts it under an
 * integration-wide context. The second processes it under a context that also names the
 * association. When executeSafely reports an exception for an entry, it is counted as an
 * association error, not rethrown. A failure reported for the read as a whole is rethrown from
 * consumeInput.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.state.transfer.imports.ArtifactAssociationImportService;
import com.selvovo.hub.state.transfer.imports.ArtifactAssociationValidationResult;
import com.selvovo.hub.state.transfer.imports.StateImportProcess;
import com.selvovo.hub.state.transfer.models.StateImportArtifactAssociation;
import com.selvovo.internal.services.rest.converters.ArtifactAssociationConverter;
import com.selvovo.services.rest.model.RestArtifactAssociation;
import com.selvovo.services.rest.model.RestArtifactAssociationUpload;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javax.inject.Inject;

/**
 * A {@link StateImportProcess} which consumes an artifact association document.
 * 
 */
abstract class AbstractArtifactAssociationProcessor extends StateImportProcess<RestArtifactAssociationUpload> {

	@Inject
	protected ArtifactAssociationImportService importService;

	@Inject
	private ArtifactAssociationConverter artifactAssociationConverter;

	@Inject
	private RestArtifactAssociationsService restArtifactAssociationService;

	@Inject
	private ArtifactAssociationContextService contextService;

	protected final Integration integration;

	/**
	 * Accumulates over every entry of a read and is never reset, so totals grow if consumeInput
	 * runs more than once on the same instance.
	 */
	private final ArtifactAssociationCount count = new ArtifactAssociationCount();

	public AbstractArtifactAssociationProcessor(InputStream associationsInputStream, Integration integration) {
		super(associationsInputStream);
		// Fails at construction on a null integration; every participant context below is built
		// from it.
		this.integration = Preconditions.checkNotNull(integration);
	}

	@Override
	protected RestArtifactAssociationUpload consumeInput(InputStream inputStream) throws IOException {
		// Failures of the read itself are reported by executeSafely and then rethrown, unlike
		// per-entry failures, which are only counted.
		executeSafely(() -> {
			restArtifactAssociationService.readAssociations(inputStream, this::processRestAssociation, integration);
		}, contextService.createParticipantContext(integration))
				.ifPresent(thrownException -> {
					throw CheckedExecutor.propagate(thrownException);
				});
		return count.toRestUpload();
	}

	protected abstract ArtifactAssociationValidationResult processAssociation(StateImportArtifactAssociation artifactAssociation);

	protected abstract Optional<Exception> executeSafely(Runnable task, HubContext context);

	private void processRestAssociation(RestArtifactAssociation restAssocation) {
		// Both counters advance before conversion, so an entry that fails to convert still counts
		// as encountered.
		encounteredEntry();
		count.encounteredAssociation();
		// Conversion runs inside the guarded task, so a malformed entry becomes an association
		// error under the integration-only context.
		executeHandlingAssociationError(
				() -> processAndCountAssociation(artifactAssociationConverter.toArtifactAssociation(restAssocation)),
				contextService.createParticipantContext(integration));
	}

	private void processAndCountAssociation(StateImportArtifactAssociation artifactAssociation) {
		// A failure here is counted once, under the context that names the association. As long as
		// executeSafely reports rather than throws, the outer call in processRestAssociation then
		// sees success and does not count it again.
		executeHandlingAssociationError(() -> {
			final ArtifactAssociationValidationResult validationResult = processAssociation(artifactAssociation);
			// Conflict and status counts happen only after processAssociation returns, so failed
			// associations add only to the error count.
			count.countAssociationConflict(validationResult);
			count.countArtifactStatus(validationResult);
		}, contextService.createParticipantContext(integration, artifactAssociation));
	}

	private void executeHandlingAssociationError(Runnable task, HubContext context) {
		executeSafely(task, context).ifPresent(e -> count.encounteredAssociationError());
	}

}
