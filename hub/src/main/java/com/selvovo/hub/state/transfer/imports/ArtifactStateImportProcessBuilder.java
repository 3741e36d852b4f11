/*
 * Collects what is needed to describe one artifact state import and turns it into a
 * ScheduledProcess. The static factory checks the file name, integration and context service. It
 * fixes a random UUID at construction, so getId works before create. Both counters must be set
 * before create. That UUID serves as the process id and is also stored in the process data, which
 * ties the scheduled process to its model.
 */
package com.selvovo.hub.state.transfer.imports;

import com.google.common.base.Preconditions;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.internal.hub.state.transfer.imports.ArtifactStateImportProcess;
import com.selvovo.internal.hub.state.transfer.imports.ArtifactStateImportProcessModel;

import java.util.UUID;

import org.eclipse.jdt.annotation.Nullable;

public class ArtifactStateImportProcessBuilder {

	private final String id;
	private final String fileName;
	private final HubContextService contextService;
	private final Integration integration;

	/**
	 * Integer objects that stay null until a setter runs; create uses this to detect counters that
	 * were never set.
	 */
	@Nullable
	private Integer numberOfEventsCreated;
	@Nullable
	private Integer numberOfAssociationsImported;

	public static ArtifactStateImportProcessBuilder builder(HubContextService contextService, String fileName,
			Integration integration) {
		Preconditions.checkNotNull(fileName, "fileName must not be null");
		Preconditions.checkNotNull(integration, "integration must not be null");
		Preconditions.checkNotNull(contextService, "contextservice must not be null");

		return new ArtifactStateImportProcessBuilder(contextService, fileName, integration);
	}

	private ArtifactStateImportProcessBuilder(HubContextService contextService, String fileName,
			Integration integration) {
		this.fileName = fileName;
		// The id is generated once per builder, so repeated create calls reuse the same process
		// id.
		this.id = UUID.randomUUID().toString();
		this.contextService = contextService;
		this.integration = integration;
	}

	public String getId() {
		return id;
	}

	public ArtifactStateImportProcessBuilder numberOfEventsCreated(int numberOfEventsCreated) {
		// The test "> -1" allows zero. For example, 0 is accepted, while -1 throws
		// IllegalArgumentException.
		Preconditions.checkArgument(numberOfEventsCreated > -1, "numberOfEventsCreated must be non-negative");
		this.numberOfEventsCreated = numberOfEventsCreated;
		return this;
	}

	public ArtifactStateImportProcessBuilder numberOfAssociationsImported(int numberOfAssociationsImported) {
		Preconditions.checkArgument(numberOfAssociationsImported > -1,
				"numberOfAssociationsImported must be non-negative");
		this.numberOfAssociationsImported = numberOfAssociationsImported;
		return this;
	}

	public ScheduledProcess create() {
		// A counter that was never set makes checkNotNull throw NullPointerException with this
		// message before any process is built.
		Preconditions.checkNotNull(numberOfEventsCreated, "numberOfEventsCreated must be set");
		Preconditions.checkNotNull(numberOfAssociationsImported, "numberOfAssociationsImported must be set");

		// The process data holds the integration id, file name, builder id and both counters. The
		// informational context is built from the same integration.
		return ScheduledProcess
				.builder()
				.type(ArtifactStateImportProcess.TYPE)
				.processData(new ArtifactStateImportProcessModel(Preconditions.checkNotNull(integration).getId(),
						Preconditions.checkNotNull(fileName), id, Preconditions.checkNotNull(numberOfEventsCreated),
						Preconditions.checkNotNull(numberOfAssociationsImported)))
				.id(id).informationalContext(contextService.create(integration)).create();
	}

}
