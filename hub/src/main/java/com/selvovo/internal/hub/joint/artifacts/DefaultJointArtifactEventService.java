/*
 * When an artifact changes in a partition that belongs to an artifact joint, this finds the source
 * artifacts linking to it and publishes change events for them on the same channel. It first finds
 * the joint owning the partition and that joint's enclosing collection. It then asks
 * ArtifactJointFieldFlowService which model fields the joint feeds, and does nothing if there are
 * none. Otherwise it walks the stored reverse links through JointArtifactStorageService, using a
 * visitor that hands event construction to JointArtifactEventFactory.
 */
package com.selvovo.internal.hub.joint.artifacts;

import com.google.common.collect.Sets;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.collection.ArtifactJoint;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.filter.IntegrationFilterFieldsProvider;
import com.selvovo.hub.joint.artifacts.JointArtifactEventService;
import com.selvovo.hub.joint.artifacts.JointArtifactStorageService;
import com.selvovo.hub.repository.exception.InvalidArtifactEventException;

import java.text.MessageFormat;
import java.util.Set;

import javax.inject.Inject;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class DefaultJointArtifactEventService implements JointArtifactEventService {
	private final ArtifactJointService artifactJointService;
	private final JointArtifactStorageService jointArtifactStorageService;
	private final JointArtifactEventFactory jointArtifactEventFactory;
	private final ArtifactJointFieldFlowService artifactJointFieldFlowService;
	private final IntegrationFilterFieldsProvider integrationFilterFieldsProvider;

	/**
	 * Publishes an event for each visited source artifact when the factory returns one; artifacts
	 * whose event cannot be built are logged at trace level and skipped.
	 */
	@RequiredArgsConstructor
	private class JointArtifactEventPublishingVisitor implements
			JointArtifactStorageService.ArtifactHandleVisitor {

		private final Logger logger = LoggerFactory.getLogger(JointArtifactEventPublishingVisitor.class);

		@NonNull
		private final RepositoryCollection repositoryCollection;
		@NonNull
		private final ArtifactEventChannel channel;

		/**
		 * Passed through to the factory so that artifacts flagged as not in the integration can
		 * still get events.
		 */
		private final boolean createEventsForArtifactsNotInIntegration;

		@Override
		public boolean visit(ArtifactHandle artifactHandle) {
			try {
				jointArtifactEventFactory.createEventIfApplicable(channel.getIntegration(), repositoryCollection,
						artifactHandle, createEventsForArtifactsNotInIntegration)
						.ifPresent(channel::publish);
			} catch (InvalidArtifactEventException ex) {
				logger.trace(
						MessageFormat.format("Artifact handle {0} with integration id {1} cannot be processed.",
								artifactHandle, channel.getIntegration().getId()), ex);
			}

			// Always continues, so one failing artifact does not stop the remaining visits.
			return true;
		}
	}


	@Inject
	DefaultJointArtifactEventService(ArtifactJointService artifactJointService,
			JointArtifactStorageService jointArtifactStorageService,
			JointArtifactEventFactory jointArtifactEventFactory,
			ArtifactJointFieldFlowService artifactJointFieldFlowService,
			IntegrationFilterFieldsProvider integrationFilterFieldsProvider) {
		this.artifactJointService = artifactJointService;
		this.jointArtifactStorageService = jointArtifactStorageService;
		this.jointArtifactEventFactory = jointArtifactEventFactory;
		this.artifactJointFieldFlowService = artifactJointFieldFlowService;
		this.integrationFilterFieldsProvider = integrationFilterFieldsProvider;
	}

	@Override
	public void publishEventsForSourceArtifact(PartialArtifact sourceArtifact,
			CollectionPartition sourcePartition, ArtifactEventChannel sourceEventChannel) {

		Integration integration = sourceEventChannel.getIntegration();
		// Throws IllegalStateException when no joint lists this partition.
		ArtifactJoint artifactJoint = getParentArtifactJoint(sourcePartition);
		RepositoryCollection repositoryCollection = artifactJointService
				.findEnclosingCollection(artifactJoint.getId());

		Set<FieldDescriptor<?>> flowingModelFieldsFromJointArtifact =
				artifactJointFieldFlowService.getUsedModelFieldsWithArtifactJointSource(integration,
						repositoryCollection, artifactJoint);


		if (!flowingModelFieldsFromJointArtifact.isEmpty()) {

			// True when any filter field of the integration is among the joint-fed fields.
			// Example: filter fields {status} with joint-fed fields {status, title} give true,
			// while filter fields {title-free} with joint-fed fields {title} give false.
			boolean shouldCreateEventsForArtifactNotInIntegration =
					!Sets.intersection(integrationFilterFieldsProvider.getModelFieldDescriptorsUsedInFilters(
							integration, repositoryCollection), flowingModelFieldsFromJointArtifact)
							.isEmpty();

			JointArtifactStorageService.ArtifactHandleVisitor visitor = new JointArtifactEventPublishingVisitor(repositoryCollection,
					sourceEventChannel, shouldCreateEventsForArtifactNotInIntegration);

			// The changed artifact's handle serves as the joint artifact handle, so the visitor
			// sees the source artifacts that link to it.
			jointArtifactStorageService.visitSourceArtifactsWithJoint(integration, sourceArtifact.toHandle(), visitor);

		}
	}

	@Override
	public boolean isArtifactJointSourceOfEvents(Integration integration, ArtifactJoint artifactJoint) {
		RepositoryCollection repositoryCollection = artifactJointService
				.findEnclosingCollection(artifactJoint.getId());

		// Runs the same field computation as the publishing path, but without building a visitor.
		return !artifactJointFieldFlowService.getUsedModelFieldsWithArtifactJointSource(integration,
				repositoryCollection, artifactJoint).isEmpty();
	}

	/**
	 * Scans every joint and picks the first whose partition ids include this partition; if several
	 * contain it, list order decides.
	 */
	private ArtifactJoint getParentArtifactJoint(CollectionPartition partition) {
		return artifactJointService.list().stream()
				.filter(a -> a.getCollectionPartitionIds().contains(partition.getId())).findFirst()
				.orElseThrow(() -> new IllegalStateException(
						MessageFormat.format("partition must be in an artifact joint", new Object[0])));
	}
}
