/*
 * Computes a default route target for an artifact in a nested integration scenario by borrowing
 * routing from the parent container integrations of the enclosing scenario. Each parent
 * integration is paired with its collection partition equivalent to the source partition; parents
 * with no such partition are dropped. The pairs are walked from last to first looking for an
 * explicit route. When a partition can only be routed implicitly, the walk falls back to an
 * implicit route derived from a higher container's explicit route. The pairs passed over on the
 * way add extra container attributes, which are merged into the found route target.
 */
package com.selvovo.internal.services.integration;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.constraint.ContainerLinkFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LinkRequiresAttributeValue;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.collection.artifacts.EquivalentCollectionPartitionFinder;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.repository.artifact.ArtifactProfileProvider;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.internal.services.integration.InheritedRouteTargetComputer.ExplicitRouteTargetResult;
import com.selvovo.services.integration.IntegrationRouteTargetService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class DefaultIntegrationRouteTargetService implements IntegrationRouteTargetService {

	/**
	 * Binds a parent container integration to the partition of its collection that is equivalent
	 * to the source partition; both parts are required to be non-null.
	 */
	private static class IntegrationCollectionPartitionPair {
		final Integration integration;
		final CollectionPartition collectionPartition;

		IntegrationCollectionPartitionPair(Integration integration, CollectionPartition collectionPartition) {
			this.integration = checkNotNull(integration);
			this.collectionPartition = checkNotNull(collectionPartition);
		}

	}

	/**
	 * Route target found for the source, plus the pairs skipped before it was found, in original
	 * list order and copied into an immutable list so later changes to the caller's list do not
	 * reach it.
	 */
	private static class ExplicitInheritedRouteTargetResult {

		final RouteTarget routeTarget;
		final List<IntegrationCollectionPartitionPair> passedOverPairs;

		ExplicitInheritedRouteTargetResult(RouteTarget routeTarget,
				List<IntegrationCollectionPartitionPair> passedOverPairs) {
			this.routeTarget = checkNotNull(routeTarget);
			this.passedOverPairs = ImmutableList.copyOf(passedOverPairs);
		}

	}

	private final ArtifactServiceLocator artifactServiceLocator;
	private final CollectionPartitionService collectionPartitionService;
	private final IntegrationService integrationService;

	private final EquivalentCollectionPartitionFinder equivalentCollectionPartitionFinder;

	private final InheritedRouteTargetComputer inheritedRouteTargetComputer;

	private final RouteTargetMerger routeTargetMerger;

	private final CollectionPartitionArtifactService collectionPartitionArtifactService;

	private final ArtifactProfileProvider artifactProfileProvider;

	@Inject
	DefaultIntegrationRouteTargetService(ArtifactServiceLocator artifactServiceLocator,
			CollectionPartitionService collectionPartitionService, IntegrationService integrationService,
			EquivalentCollectionPartitionFinder equivalentCollectionPartitionFinder,
			InheritedRouteTargetComputer inheritedRouteTargetComputer, RouteTargetMerger routeTargetMerger,
			CollectionPartitionArtifactService collectionPartitionArtifactService,
			ArtifactProfileProvider artifactProfileProvider) {
		this.artifactServiceLocator = artifactServiceLocator;
		this.collectionPartitionService = collectionPartitionService;
		this.integrationService = integrationService;
		this.equivalentCollectionPartitionFinder = equivalentCollectionPartitionFinder;
		this.inheritedRouteTargetComputer = inheritedRouteTargetComputer;
		this.routeTargetMerger = routeTargetMerger;
		this.collectionPartitionArtifactService = collectionPartitionArtifactService;
		this.artifactProfileProvider = artifactProfileProvider;
	}

	@Override
	public List<Field<?>> getAffectedDefaultContainmentFields(Set<Field<?>> artifactChangedFields, Artifact artifact) {
		// Builds a containment from a copy of the artifact's attributes and keeps the containment
		// schema's fields that also appear in the changed set, in schema order; changed fields
		// outside that schema are ignored, so an empty result means no containment field changed.
		return getContainment(artifact).getSchema().getFields().stream().filter(artifactChangedFields::contains)
				.collect(Collectors.toList());
	}

	@Override
	public Optional<RouteTarget> getEnclosingContainerIntegrationDefaultRouteTarget(Integration integration,
			String sourcePartitionId, Artifact sourceArtifact) {
		// Both checks throw IllegalArgumentException before any partition lookup, so a scenario
		// without parents or with many-to-many integrations never reaches the route search.
		checkArgument(hasParentContainerIntegrations(integration),
				"Integration scenario must have at least one parent container integration.");
		checkArgument(allRelevantIntegrationsInScenarioAreOneToOne(integration),
				"Integration and enclosing container integrations must have exactly one left and one right collection.");

		CollectionPartition sourcePartition = collectionPartitionService.retrieve(sourcePartitionId);

		List<IntegrationCollectionPartitionPair> containerIntegrationAndEquivalentSourcePartitions = findParentIntegrationsWithEquivalentSourcePartitions(
				integration, sourcePartition);
		// Parents exist but none has an equivalent partition, which is reported as an exception;
		// an empty Optional is kept for the case where a search ran but found no route.
		if (containerIntegrationAndEquivalentSourcePartitions.isEmpty()) {
			throw new NoImplicitPartitionException();
		}
		return getDefaultRouteTargetFromContainerIntegrations(integration, sourcePartition, sourceArtifact,
				containerIntegrationAndEquivalentSourcePartitions);
	}

	private List<IntegrationCollectionPartitionPair> findParentIntegrationsWithEquivalentSourcePartitions(
			Integration integration, CollectionPartition sourcePartition) {
		return integrationService.findParentContainerIntegrationsInEnclosingScenario(integration).stream()
				.map(i -> createContainerIntegrationPairWithEquivalentSourcePartition(integration, sourcePartition, i))
				.flatMap(Optional::stream).collect(Collectors.toList());
	}

	private Optional<IntegrationCollectionPartitionPair> createContainerIntegrationPairWithEquivalentSourcePartition(
			Integration integration, CollectionPartition sourcePartition, Integration containerIntegration) {
		return equivalentCollectionPartitionFinder
				.findEquivalentContainerCollectionPartitionFromAssociatedContainerCollection(integration,
						sourcePartition, containerIntegration)
				.map(cp -> new IntegrationCollectionPartitionPair(containerIntegration, cp));
	}

	private Optional<RouteTarget> getDefaultRouteTargetFromContainerIntegrations(Integration integration,
			CollectionPartition sourcePartition, Artifact sourceArtifact,
			List<IntegrationCollectionPartitionPair> containerIntegrationAndEquivalentSourcePartitions) {
		Optional<ExplicitInheritedRouteTargetResult> explicitRouteResult = findExplicitlyInheritedRouteTarget(
				integration, sourcePartition, sourceArtifact, containerIntegrationAndEquivalentSourcePartitions);
		// No parent yields a route, explicit or implicit, so there is no default target.
		if (!explicitRouteResult.isPresent()) {
			return Optional.empty();
		}

		// The found target's partition is loaded so the skipped pairs can compute their container
		// attributes relative to where the artifact will be placed.
		CollectionPartition implicitTargetPartition = collectionPartitionService
				.retrieve(explicitRouteResult.get().routeTarget.getCollectionPartitionId());

		List<ContainerAttribute> additionalContainerAttributes = computeAdditionalInheritedContainerAttributes(
				integration, sourcePartition, sourceArtifact, explicitRouteResult.get().passedOverPairs,
				implicitTargetPartition);

		return Optional.of(routeTargetMerger.addAdditionalContainerAttributes(explicitRouteResult.get().routeTarget,
				additionalContainerAttributes));
	}

	/**
	 * Walks the pairs from last to first, collecting each pair that gives no route. Example with
	 * pairs [P1, P2, P3]: if P3 has no route and P2 has one, the result holds P2's target with
	 * passed-over list [P3]. If P3 can only be routed implicitly, the implicit search over all
	 * pairs runs at that step instead.
	 */
	private Optional<ExplicitInheritedRouteTargetResult> findExplicitlyInheritedRouteTarget(Integration integration,
			CollectionPartition sourcePartition, Artifact sourceArtifact,
			List<IntegrationCollectionPartitionPair> containerIntegrationAndEquivalentSourcePartitions) {
		List<IntegrationCollectionPartitionPair> passedOverPairs = new ArrayList<>();
		for (IntegrationCollectionPartitionPair pair : Lists.reverse(containerIntegrationAndEquivalentSourcePartitions)) {
			Optional<ExplicitRouteTargetResult> result = inheritedRouteTargetComputer
					.computeExplicitlyInheritedRouteTarget(integration, sourcePartition, sourceArtifact,
							pair.integration, pair.collectionPartition);

			// When the parent's partition can only be routed implicitly and no explicit route
			// exists, the pair is recorded as passed over and an implicit route is sought through
			// the whole chain of containers.
			if (shouldFindImplicitParentRoute(sourcePartition, pair, result.map(ExplicitRouteTargetResult::getRouteTarget))) {
				passedOverPairs.add(pair);
				result = getImplictlyRoutedIfParentExplicitlyRouted(integration, sourcePartition, sourceArtifact,
						containerIntegrationAndEquivalentSourcePartitions);
			}
			if (result.isPresent()) {
				// Pairs whose integration took part in computing the route are removed, so they do
				// not contribute additional container attributes.
				Set<String> integrationIdsToExclude = result.get().getIntegrationIdsInvolvedInComputation();
				List<IntegrationCollectionPartitionPair> filteredPairs = passedOverPairs.stream()
						.filter(p -> !integrationIdsToExclude.contains(p.integration.getId()))
						.collect(Collectors.toList());
				// passedOverPairs was filled while walking backwards, so reversing it restores the
				// order of the original pair list.
				List<IntegrationCollectionPartitionPair> pairs = Lists.reverse(filteredPairs);
				return Optional
						.of(new ExplicitInheritedRouteTargetResult(result.get().getRouteTarget(), pairs));
			} else {
				// The implicit branch may already have added this pair; the check keeps it from
				// appearing twice.
				if (!passedOverPairs.contains(pair)) {
					passedOverPairs.add(pair);
				}
			}
			// else keep moving up the heirarchy
		}
		// Every pair was tried without finding a route.
		return Optional.empty();
	}

	private boolean shouldFindImplicitParentRoute(CollectionPartition sourcePartition,
			IntegrationCollectionPartitionPair pair, Optional<RouteTarget> routeTarget) {
		return inheritedRouteTargetComputer.partitionCanOnlyBeImplicitlyRouted(pair.collectionPartition,
				sourcePartition) && !routeTarget.isPresent();
	}
	
	/**
	 * Climbs the container chain from the source, trying at each step an explicit route from the
	 * current artifact, partition and integration into the next parent's partition. On the first
	 * hit, it derives the implicitly routed partition for the original source partition inside
	 * that target container, naming only the original integration as involved. A missing container
	 * link target stops the climb with an empty result.
	 */
	private Optional<ExplicitRouteTargetResult> getImplictlyRoutedIfParentExplicitlyRouted(Integration integration,
			CollectionPartition sourcePartition, Artifact sourceArtifact,
			List<IntegrationCollectionPartitionPair> containerIntegrationAndEquivalentSourcePartitions) {

		List<IntegrationCollectionPartitionPair> equivelentPartitionsReversed = Lists.reverse(containerIntegrationAndEquivalentSourcePartitions);
		Artifact artifactToFindRouteFor = sourceArtifact;
		CollectionPartition partitionToFindRouteFor = sourcePartition;
		Integration integrationToFindRouteFor = integration;

		for (IntegrationCollectionPartitionPair pair : equivelentPartitionsReversed) {
			// getArtifactForContainer returns null when the current artifact has no container link
			// target, so nothing higher can be resolved.
			if (artifactToFindRouteFor == null) {
				return Optional.empty();
			}

			Optional<ExplicitRouteTargetResult> result = inheritedRouteTargetComputer
					.computeExplicitlyInheritedRouteTarget(integrationToFindRouteFor, partitionToFindRouteFor,
							artifactToFindRouteFor, pair.integration, pair.collectionPartition);

			if (result.isPresent()) {
				CollectionPartition targetContainerPartition = collectionPartitionService
						.retrieve(result.get().getRouteTarget().getCollectionPartitionId());
				// An empty implicit partition also ends the search; later pairs are not tried once
				// any explicit route is found.
				return (inheritedRouteTargetComputer.computeImplicitlyRoutedPartition(targetContainerPartition,
						sourcePartition, integration))
								.map(target -> new ExplicitRouteTargetResult(target,
										ImmutableSet.of(integration.getId())));
			}

			// Steps up one level, so the next attempt routes the container artifact, its partition
			// and its integration instead of the source ones.
			artifactToFindRouteFor = getArtifactForContainer(artifactToFindRouteFor, pair.collectionPartition);
			
			partitionToFindRouteFor = pair.collectionPartition;
			integrationToFindRouteFor = pair.integration;
			
		}
		return Optional.empty();
	}

	/**
	 * Follows the container link field whose target constraint matches the partition's type. If no
	 * such field exists but the artifact itself is in that partition, the artifact is returned
	 * unchanged; otherwise the argument check throws. Returns null when the link or its target is
	 * unset; otherwise the parent is loaded from its own repository without sub-entities.
	 */
	@Nullable
	private Artifact getArtifactForContainer(Artifact artifactToFindRouteFor,
			CollectionPartition partitionOfTypeOfArtifact) {
		Optional<Field<ContainerLink>> containerFieldWithTypeOfParentPartition = getContainerFieldForPartitionType(
				artifactToFindRouteFor.getSchema().getFields(), partitionOfTypeOfArtifact);

		if (!containerFieldWithTypeOfParentPartition.isPresent()) {
			if (collectionPartitionArtifactService.inPartition(partitionOfTypeOfArtifact, artifactToFindRouteFor)) {
				return artifactToFindRouteFor;
			}
		}

		checkArgument(containerFieldWithTypeOfParentPartition.isPresent(),
				MessageFormat.format(
						"Source artifact must have a field corresponding to its parent partition. Artifact: {0}, Collection Partition: {1}",
						artifactToFindRouteFor.toString(), partitionOfTypeOfArtifact.toString()));

		ContainerLink parentArtifactContainerLink = artifactToFindRouteFor
				.getAttribute(containerFieldWithTypeOfParentPartition.get());
		if (parentArtifactContainerLink == null || parentArtifactContainerLink.getTarget() == null) {
			return null;
		}
		ArtifactHandle parentHandle = checkNotNull(parentArtifactContainerLink.getTarget());
		ArtifactRepositoryHandle repositoryHandle = parentHandle.getRepositoryHandle();

		ArtifactProfile profile = artifactProfileProvider.createProfileExcludingSubEntities(repositoryHandle);
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(repositoryHandle);

		return artifactService.retrieveArtifact(parentHandle, profile);
	}

	private Optional<Field<ContainerLink>> getContainerFieldForPartitionType(List<Field<?>> fields,
			CollectionPartition partitionToFindTypeFor) {
		// Only ContainerLink fields are considered, and the first matching one in the given field
		// order wins.
		return FieldIterable.from(fields).type(ContainerLink.class).stream()
				.filter(isContainerAndMatchPartition(partitionToFindTypeFor)).findFirst();
	}

	/**
	 * A field matches when it carries a target attribute value constraint whose allowed values
	 * include the partition's type value.
	 */
	private Predicate<Field<?>> isContainerAndMatchPartition(CollectionPartition collectionPartition) {
		return field -> {
			FieldConstraints constraints = field.getConstraints();
			return ContainerLink.class.equals(field.getType())
					&& constraints.hasConstraint(ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE)
					&& typeMatchesConstraint(collectionPartition, (LinkRequiresAttributeValue) constraints
							.getConfiguration(ContainerLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE));
		};
	}

	private boolean typeMatchesConstraint(CollectionPartition partition,
			LinkRequiresAttributeValue linkRequiresAttributeValue) {
		// Reads the partition's value for the constraint's field template as a labelled value and
		// tests its id against the allowed values; for example, allowed ids {a, b} match a
		// partition whose value has id b.
		return linkRequiresAttributeValue.getValues()
				.contains(partition.<ValueWithLabel>getAttributeChecked(linkRequiresAttributeValue.getFieldTemplate())
						.getId());

	}

	/**
	 * Asks each passed-over pair for container attributes relative to the implicit target
	 * partition. Pairs with no result are skipped, and the lists are concatenated in pair order.
	 */
	private List<ContainerAttribute> computeAdditionalInheritedContainerAttributes(Integration integration,
			CollectionPartition sourcePartition, Artifact sourceArtifact,
			List<IntegrationCollectionPartitionPair> containerIntegrationAndEquivalentSourcePartitions,
			CollectionPartition implicitTargetPartition) {
		return containerIntegrationAndEquivalentSourcePartitions.stream()
				.map(pair -> inheritedRouteTargetComputer.computeInheritedContainerAttributes(integration,
						sourcePartition, sourceArtifact, pair.integration, pair.collectionPartition,
						implicitTargetPartition))
				.flatMap(Optional::stream).flatMap(Collection::stream).collect(Collectors.toList());
	}

	private Containment getContainment(Artifact sourceArtifact) {
		ArtifactService artifactService = artifactServiceLocator
				.getArtifactService(sourceArtifact.getRepositoryHandle());
		ArtifactSchemaScope schemaScope = artifactService.getArtifactSchemaScope();
		// The artifact's attributes are copied into a fresh schema scope from its own repository's
		// artifact service before the containment is created from that scope.
		EntityAttributeCopier.from(sourceArtifact).to(schemaScope).allTargetFields().copy();
		return artifactService.newContainment(schemaScope);
	}

	private boolean hasParentContainerIntegrations(Integration integration) {
		return !integrationService.findParentContainerIntegrationsInEnclosingScenario(integration).isEmpty();
	}

	/**
	 * Checks whether the integration and all parent integrations in the scenario are one to one, i.e. have exactly 1
	 * left and right collection.
	 */
	private boolean allRelevantIntegrationsInScenarioAreOneToOne(Integration integration) {
		return hasOneLeftAndOneRightCollection(integration)
				&& integrationService.findParentContainerIntegrationsInEnclosingScenario(integration).stream()
						.allMatch(this::hasOneLeftAndOneRightCollection);
	}

	private boolean hasOneLeftAndOneRightCollection(Integration integration) {
		// Zero, two or more collection ids on either side fails the check.
		return integration.getLeftCollectionIds().size() == 1 && integration.getRightCollectionIds().size() == 1;
	}

}
