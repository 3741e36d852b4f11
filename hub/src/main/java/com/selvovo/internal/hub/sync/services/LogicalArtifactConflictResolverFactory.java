/*
 * Spring component that holds the shared services needed for conflict resolution and builds a new
 * LogicalArtifactConflictResolver for each pair of changes, so per-change state is never shared
 * between calls. Each create call passes the per-change inputs together with these services to the
 * resolver's constructor.
 */
package com.selvovo.internal.hub.sync.services;

import com.selvovo.hub.artifact.AttributeSemanticEqualityComparator;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.FieldFlowService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.services.integration.EntityFlowType;
import com.selvovo.services.mapping.statetransition.StateTransitionFieldMappingComputer;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class LogicalArtifactConflictResolverFactory {

	private final AttributeSemanticEqualityComparator entityAttributeSemanticEqualityComparator;
	private final FieldFlowService fieldFlowService;
	private final RepositoryCollectionService repositoryCollectionService;
	private final StateTransitionFieldMappingComputer stateTransitionFieldMappingComputer;
	private final LicensedFeatureService licensedFeatureService;

	@Inject
	public LogicalArtifactConflictResolverFactory(
			AttributeSemanticEqualityComparator entityAttributeSemanticEqualityComparator,
			FieldFlowService fieldFlowService, RepositoryCollectionService repositoryCollectionService,
			StateTransitionFieldMappingComputer stateTransitionFieldMappingComputer,
			LicensedFeatureService licensedFeatureService) {

		this.entityAttributeSemanticEqualityComparator = entityAttributeSemanticEqualityComparator;
		this.fieldFlowService = fieldFlowService;
		this.repositoryCollectionService = repositoryCollectionService;
		this.stateTransitionFieldMappingComputer = stateTransitionFieldMappingComputer;
		this.licensedFeatureService = licensedFeatureService;
	}

	/**
	 * Conflict detection happens inside the resolver's constructor, so this call retrieves
	 * collections and computes field flows before returning. It throws if any argument that the
	 * resolver checks for null is null.
	 */
	public LogicalArtifactConflictResolver create(Integration integration, CollectionPair pair, LogicalArtifact sourceLogicalArtifact,
			LogicalArtifact targetLogicalArtifact, ArtifactChangeFields sourceArtifactChange,
			ArtifactChangeFields targetArtifactChange, EntityFlowType entityFlowType) {
		return new LogicalArtifactConflictResolver(integration,pair, sourceLogicalArtifact, targetLogicalArtifact, sourceArtifactChange,
				targetArtifactChange, entityFlowType, entityAttributeSemanticEqualityComparator, fieldFlowService,
				repositoryCollectionService, stateTransitionFieldMappingComputer, licensedFeatureService);
	}
}
