/*
 * Applies the partition replacements sent with a REST repository collection. After validation,
 * each replacement is rebuilt from the stored partition it targets. This is done once to make
 * artifact handle changes from the old and new partitions, and once more to store the new
 * partition and swap it into the REST collection's partition list. All handle changes then go out
 * as one scheduled process, aimed at a context that joins the collection with each integration
 * listing it. Handle changes are built before any partition is updated, so each original is read
 * before it is overwritten.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionBuilder;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessBuilder;
import com.selvovo.hub.process.ScheduledProcessService;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChange;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChangeFactory;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChangeScheduledProcessService;
import com.selvovo.internal.services.rest.converters.CollectionPartitionModelConverter;
import com.selvovo.services.rest.model.RestCollectionPartition;
import com.selvovo.services.rest.model.RestCollectionPartitionReplacement;
import com.selvovo.services.rest.model.RestRepositoryCollection;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class CollectionPartitionReplacementController {
	private final CollectionPartitionService collectionPartitionService;
	private final CollectionPartitionModelConverter collectionPartitionModelConverter;
	private final ScheduledProcessService scheduledProcessService;
	private final ArtifactHandleChangeFactory artifactHandleChangeFactory;
	private final ArtifactHandleChangeScheduledProcessService artifactHandleChangeScheduledProcessService;
	private final RepositoryCollectionService collectionService;
	private final IntegrationService integrationService;
	private final HubContextService contextService;
	private final CollectionPartitionReplacementValidator replacementValidator;

	@Inject
	public CollectionPartitionReplacementController(
			CollectionPartitionService collectionPartitionService,
			CollectionPartitionModelConverter collectionPartitionModelConverter,
			ScheduledProcessService scheduledProcessService,
			ArtifactHandleChangeFactory artifactHandleChangeFactory,
			ArtifactHandleChangeScheduledProcessService artifactHandleChangeScheduledProcessService,
			RepositoryCollectionService collectionService, IntegrationService integrationService,
			HubContextService contextService,
			CollectionPartitionReplacementValidator replacementValidator) {
		this.collectionPartitionService = collectionPartitionService;
		this.collectionPartitionModelConverter = collectionPartitionModelConverter;
		this.scheduledProcessService = scheduledProcessService;
		this.artifactHandleChangeFactory = artifactHandleChangeFactory;
		this.artifactHandleChangeScheduledProcessService = artifactHandleChangeScheduledProcessService;
		this.collectionService = collectionService;
		this.integrationService = integrationService;
		this.contextService = contextService;
		this.replacementValidator = replacementValidator;
	}

	/**
	 * The request object is changed in place: each replacement gets the stored partition id, and
	 * the collection's partition list is rebuilt.
	 */
	public void applyReplacements(RestRepositoryCollection restCollection) {
		List<RestCollectionPartitionReplacement> restReplacements = restCollection
				.getCollectionPartitionReplacements();
		// Both null and empty return before validation, so no partition is updated and no
		// scheduled process is created.
		if (restReplacements == null || restReplacements.isEmpty()) {
			// No replacements -> no work to do.
			return;
		}

		// The validator gets this::replacementPartition, so it checks partitions built the same
		// way as the ones later stored.
		replacementValidator.validateReplacements(restCollection, restReplacements, this::replacementPartition);

		// This pass has to come before updateRestCollectionWithReplacements, which writes to the
		// partition service. toHandleChange retrieves the stored original, so after that write it
		// would read the replacement instead.
		List<ArtifactHandleChange> artifactHandleChanges = createHandleChanges(restCollection, restReplacements,
				artifactHandleChangeFactory::create);
		updateRestCollectionWithReplacements(restCollection, restReplacements);
		// One scheduled process carries the handle changes of every replacement in the request.
		applyHandleChanges(restCollection, artifactHandleChanges,
				artifactHandleChangeScheduledProcessService::createBuilder);
	}

	private <T> List<T> createHandleChanges(RestRepositoryCollection restCollection,
			List<RestCollectionPartitionReplacement> restReplacements,
			BiFunction<CollectionPartition, CollectionPartition, T> mapperFunction) {

		// Yields one change per replacement, in the request's order.
		return restReplacements.stream().map(replacement -> toHandleChange(restCollection, replacement, mapperFunction))
				.collect(Collectors.toList());
	}

	private void updateRestCollectionWithReplacements(RestRepositoryCollection restCollection,
			List<RestCollectionPartitionReplacement> restReplacements) {

		restReplacements.forEach(replacement -> {
			applyRestCollectionReplacement(restCollection, replacement);
		});
	}

	private <T> void applyHandleChanges(RestRepositoryCollection restCollection,
			List<T> changes,
			Function<List<T>, ScheduledProcessBuilder> changeToScheduledProcessBuilderFunction) {
		// Builds the target context before creating the process. A collection with a null id fails
		// in createContext through checkNotNull.
		ScheduledProcess scheduledProcess = changeToScheduledProcessBuilderFunction.apply(changes)
				.targetContext(createContext(restCollection))
				.create();
		this.scheduledProcessService.create(scheduledProcess);
	}

	private void applyRestCollectionReplacement(RestRepositoryCollection restCollection,
			RestCollectionPartitionReplacement replacement) {
		CollectionPartition replacementPartition = updateCollectionPartitionWithReplacement(replacement);
		updateRestRepositoryCollectionWithReplacement(restCollection, replacement, replacementPartition);
	}

	private CollectionPartition updateCollectionPartitionWithReplacement(
			RestCollectionPartitionReplacement replacement) {
		CollectionPartition originalPartition = collectionPartitionService.retrieve(replacement.getCurrentId());
		CollectionPartition replacementPartition = replacementPartition(originalPartition, replacement);
		// replacementPartition sets the original id last, so this holds and the update overwrites
		// the existing stored partition.
		Preconditions.checkState(replacementPartition.getId().equals(originalPartition.getId()));

		collectionPartitionService.update(replacementPartition);
		return replacementPartition;
	}

	private void updateRestRepositoryCollectionWithReplacement(RestRepositoryCollection restCollection,
			RestCollectionPartitionReplacement replacement,
			CollectionPartition replacementPartition) {
		// The REST replacement takes the stored id. replaceCollectionPartition matches on that
		// same id, so the list entry with that id is swapped for this replacement object.
		replacement.getReplacement().setId(replacementPartition.getId());

		// For example, partitions [p1, p2] with a replacement for p2 become [p1, replacement].
		// Entries without an id are kept as they are. The list is rebuilt once for each
		// replacement.
		restCollection.setCollectionPartitions(
				restCollection.getCollectionPartitionsChecked().stream()
						.map(restPartition -> replaceCollectionPartition(replacement, replacementPartition,
								restPartition))
						.collect(Collectors.toList()));
	}

	private RestCollectionPartition replaceCollectionPartition(RestCollectionPartitionReplacement replacement,
			CollectionPartition replacementPartition, RestCollectionPartition restPartition) {
		String id = restPartition.getId();
		if (id != null && id.equals(replacementPartition.getId())) {
			return replacement.getReplacement();
		} else {
			return restPartition;
		}
	}

	private HubContext createContext(RestRepositoryCollection restCollection) {
		// Starts from the collection's own context and unions in a context for each integration
		// whose collection ids contain it. With no such integration, the result is only the
		// collection's context.
		String collectionId = Preconditions.checkNotNull(restCollection.getId());
		HubContext context = this.contextService.create(collectionService.retrieve(collectionId));
		return integrationService.list().stream()
				.filter(hasCollectionId(collectionId))
				.map(contextService::create)
				.reduce(context, HubContext::union);
	}

	private Predicate<? super Integration> hasCollectionId(String collectionId) {
		return integration -> integration.getCollectionIds().contains(collectionId);
	}

	<T> T toHandleChange(RestRepositoryCollection restCollection,
			RestCollectionPartitionReplacement replacement,
			BiFunction<CollectionPartition, CollectionPartition, T> mapperFunction) {
		// Reads the stored partition on its own, separate from the update pass, so handle changes
		// and updates each rebuild the replacement.
		CollectionPartition originalPartition = collectionPartitionService.retrieve(replacement.getCurrentId());
		CollectionPartition replacementPartition = replacementPartition(originalPartition, replacement);

		return mapperFunction.apply(originalPartition, replacementPartition);
	}

	private CollectionPartition replacementPartition(CollectionPartition originalPartition,
			RestCollectionPartitionReplacement replacement) {
		// Starts from a copy of the stored partition and overlays the REST replacement through the
		// converter. It then sets the original id, so the result always names the same partition.
		CollectionPartitionBuilder replacementPartitionBuilder = originalPartition.copy();
		collectionPartitionModelConverter.marshalToArtifactsCollectionPartition(replacement.getReplacement(),
				replacementPartitionBuilder, collectionPartitionService);
		return replacementPartitionBuilder.id(originalPartition.getId()).create();
	}
}
