/*
 * Checks an integration's collection pairs and collects every problem as an error in one
 * ValidationStatus instead of stopping at the first. The duplicate-pair check runs alone first,
 * and the reference, identity and duplicate-flow checks run only if it found nothing. The
 * collection and model services are held as Providers and fetched on use, only when a pair's
 * source lookup key field has to be resolved against the source collection's schema.
 */
package com.selvovo.internal.services.integration;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.constraints.ConfigurationInvariant;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.Integration;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class IntegrationCollectionPairConfigurationInvariant extends ConfigurationInvariant<Integration> {

	private final LabelProvider labelProvider;
	private final Provider<CollectionService> collectionService;
	private final Provider<ArtifactModelService> artifactModelService;

	@Inject
	IntegrationCollectionPairConfigurationInvariant(LabelProvider labelProvider,
			Provider<CollectionService> collectionService, Provider<ArtifactModelService> artifactModelService) {
		this.labelProvider = Preconditions.checkNotNull(labelProvider);
		this.collectionService = Preconditions.checkNotNull(collectionService);
		this.artifactModelService = Preconditions.checkNotNull(artifactModelService);
	}

	@Override
	public ValidationStatus validate(Integration configuration) {
		final ValidationStatus status = new ValidationStatus();

		validateNoDuplicatePairs(status, configuration);

		// At this point the status holds only duplicate-pair errors, so an integration with
		// duplicate pairs reports that single error and skips the remaining checks.
		if (!status.isError()) {
			validatePairReferences(status, configuration);
			validateNoIdentityPairs(status, configuration);
			validateNoDuplicateFlows(status, configuration);
		}

		return status;
	}

	/**
	 * The field set is rebuilt per pair, so the same model field may flow in different pairs.
	 * Within one pair, each repeat adds an error: three flows on one field give two errors.
	 */
	private void validateNoDuplicateFlows(ValidationStatus status, Integration configuration) {
		for (CollectionPair pair : configuration.getCollectionPairs()) {
			final Set<FieldDescriptor<?>> fieldDescriptors = new HashSet<>();
			for (FieldFlow flow : pair.getFieldFlow()) {
				if (!fieldDescriptors.add(flow.getModelField())) {
					status.addError(
							MessageFormat.format("{0} contains a duplicate flow configuration for the model field {1}.",
									labelProvider.getLabel(configuration), flow.getModelField().getLabel()));
				}
			}
		}
	}

	/**
	 * Returns after the first pair whose source and target are the same, so at most one such error
	 * is reported however many pairs match.
	 */
	private void validateNoIdentityPairs(ValidationStatus status, Integration configuration) {
		for (CollectionPair pair : configuration.getCollectionPairs()) {
			if (pair.getSourceCollectionId().equals(pair.getTargetCollectionId())) {
				status.addError(MessageFormat.format("{0} cannot pair a collection with itself.",
						labelProvider.getLabel(configuration)));
				return;
			}
		}
	}

	/**
	 * Counts distinct (source, target) entries against the list size. For example, pairs (A,B),
	 * (A,B), (B,C) give a set of 2 against 3 and one error. Order matters, so (A,B) and (B,A) are
	 * not duplicates.
	 */
	private void validateNoDuplicatePairs(ValidationStatus status, Integration configuration) {
		final List<CollectionPair> pairs = configuration.getCollectionPairs();
		final Set<Map.Entry<String, String>> pairSet = Sets.newHashSet();

		for (CollectionPair pair : configuration.getCollectionPairs()) {
			pairSet.add(Maps.immutableEntry(pair.getSourceCollectionId(), pair.getTargetCollectionId()));
		}

		if (pairSet.size() != pairs.size()) {
			status.addError(MessageFormat.format("{0} cannot contain duplicate collection pairs.",
					labelProvider.getLabel(configuration)));
		}
	}

	private void validatePairReferences(ValidationStatus status, Integration configuration) {
		for (CollectionPair pair : configuration.getCollectionPairs()) {
			// A bad source skips the lookup-key check for that pair; the target is checked
			// separately, so one pair can add two errors.
			if (!configuration.getPotentialSourceCollectionIds().contains(pair.getSourceCollectionId())) {
				// In MessageFormat the doubled apostrophe prints as one; a single apostrophe would
				// start a quoted section and hide the rest of the text.
				status.addError(
						MessageFormat.format(
								"{0} cannot contain a pair where the source is not one of the integration''s source collections.",
								labelProvider.getLabel(configuration)));
			} else {
				if (pair.getSourceLookupKeyField().isPresent()) {
					if (!getSourceCollectionModelField(pair).isPresent()) {
						status.addError(MessageFormat.format(
								"{0} contains a {1} with invalid source collection model field reference to {2}.",
								labelProvider.getLabel(configuration), describeCollectionPair(pair), pair
										.getSourceLookupKeyField().get().getLabel()));
					}
				}
			}

			if (!configuration.getPotentialTargetCollectionIds().contains(pair.getTargetCollectionId())) {
				status.addError(
						MessageFormat.format(
								"{0} cannot contain a pair where the target is not one of the integration''s target collections.",
								labelProvider.getLabel(configuration)));
			}
		}

	}

	/**
	 * Loads the source collection, then its artifact model, and resolves the lookup key field
	 * within that model's schema. An empty result means the field is not in the schema. It fails
	 * if the collection has no model id. The caller must ensure the lookup key field is present.
	 */
	private Optional<?> getSourceCollectionModelField(CollectionPair pair) {
		Collection sourceCollection = collectionService.get().retrieve(pair.getSourceCollectionId());
		ArtifactModel model = artifactModelService.get().retrieve(
				Preconditions.checkNotNull(sourceCollection.getArtifactModelId()));
		return pair.getSourceLookupKeyField().get().resolveWithin(model.getArtifactSchemaModel().getSchema());
	}

	private String describeCollectionPair(CollectionPair p) {
		return MessageFormat.format("pair for sourceCollection {0} and targetCollection {1}",
				p.getSourceCollectionId(), p.getTargetCollectionId());
	}
}
