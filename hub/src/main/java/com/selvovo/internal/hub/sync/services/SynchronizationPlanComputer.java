/*
 * Builds a synchronization plan for one artifact event from a source plan and a target plan, which
 * the artifact plan computer computes against one shared conflict resolver. Before that, the
 * source logical artifact is preprocessed with the context's field flow and its effective mapping
 * to the target. Only the resulting link fields are copied onto a working copy of the context's
 * logical artifact, and that copy feeds the conflict resolver. Preprocessing can also stop the
 * computation: if the event's own delta is the one left unapplied because of unresolved or
 * ambiguous links, an exception is thrown instead of a plan.
 */
package com.selvovo.internal.hub.sync.services;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.artifactevent.ArtifactDeltaEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.exceptions.AmbiguousLinksException;
import com.selvovo.hub.mapping.exceptions.UnresolvedLinksException;
import com.selvovo.services.integration.EntityFieldFlow;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
class SynchronizationPlanComputer {

	private final ArtifactPlanComputer artifactPlanComputer;
	private final LogicalArtifactPreprocessor logicalArtifactPreprocessor;
	private final LogicalArtifactConflictResolverFactory logicalArtifactConflictResolverFactory;

	public SynchronizationPlan computeSynchronizationPlan(ArtifactEvent event, SynchronizationContext context,
			Optional<LogicalArtifact> previousSourceLogicalArtifact, ArtifactChangeFields sourceArtifactChange,
			Optional<LogicalArtifactDelta> additionalDeltaToApply, Artifact targetArtifact,
			LogicalArtifact targetLogicalArtifact, ArtifactChangeFields targetArtifactChange) {

		// This must run first because the conflict resolver is created from its result, and both
		// plans below use that same resolver.
		LogicalArtifact sourceLogicalArtifact = getSourceLogicalArtifactForConflictResolution(event, context,
				previousSourceLogicalArtifact, additionalDeltaToApply, targetArtifact);
		LogicalArtifactConflictResolver conflictResolver = getConfictResolver(context, sourceArtifactChange,
				targetArtifactChange, sourceLogicalArtifact, targetLogicalArtifact);
		ArtifactSynchronizationPlan sourceArtifactPlan = artifactPlanComputer.getSourceArtifactPlan(context,
				sourceArtifactChange, targetLogicalArtifact, conflictResolver);
		// Both plans are computed against the target logical artifact; only the target plan also
		// receives the integration.
		ArtifactSynchronizationPlan targetArtifactPlan = artifactPlanComputer.getTargetArtifactPlan(context,
				targetArtifactChange, targetLogicalArtifact, conflictResolver, context.getIntegration());
		return new SynchronizationPlan(sourceArtifactPlan, targetArtifactPlan);
	}

	/*
	 * We preprocess the source first, then build a logical artifact from the context's logical artifact that takes over
	 * just the preprocessed link fields.
	 */
	private LogicalArtifact getSourceLogicalArtifactForConflictResolution(ArtifactEvent event,
			SynchronizationContext context, Optional<LogicalArtifact> previousSourceLogicalArtifact,
			Optional<LogicalArtifactDelta> additionalDeltaToApply, Artifact targetArtifact) {
		PreprocessingResult preprocessedSource = preprocessSource(event, context, previousSourceLogicalArtifact,
				targetArtifact, additionalDeltaToApply, context.getEffectiveMappingToTarget());

		// Starts from the context's logical artifact rather than the preprocessed one, so only
		// link fields come from preprocessing and every other field keeps the context's value.
		LogicalArtifactWorkingCopy source = context.getLogicalArtifact().createWorkingCopy();
		List<Field<?>> linkFields = FieldIterable.from(preprocessedSource.getLogicalArtifact()).stream()
				.filter(FieldPredicates.ofType(ArtifactLink.class)).collect(Collectors.toList());
		// copy only the link fields of the preprocessed artifact to source
		EntityAttributeCopier.from(preprocessedSource.getLogicalArtifact()).to(source).sourceFields(linkFields).copy();
		return source.toLogicalArtifact();
	}

	private PreprocessingResult preprocessSource(ArtifactEvent event, SynchronizationContext context,
			Optional<LogicalArtifact> sourceLogicalArtifact, Artifact targetArtifact,
			Optional<LogicalArtifactDelta> additionalDeltaToApply, ArtifactAndModelMapping effectiveMapping) {

		PreprocessingResult preprocessedSource = logicalArtifactPreprocessor.preprocess(sourceLogicalArtifact,
				additionalDeltaToApply, context, getFieldFlow(context), targetArtifact, effectiveMapping,
				Optional.empty());
		// The check runs before the result is returned, so a failure aborts plan computation
		// before any conflict resolver is created.
		checkDeltaEventCanBeProcessed(event, preprocessedSource);
		return preprocessedSource;
	}

	/**
	 * Throws in two cases. If exactly one unapplied delta remains, changes only ArtifactLink
	 * fields and is equivalent to the event's delta, it throws UnresolvedLinksException. If no
	 * delta is unapplied and the unapplied ambiguous delta is equivalent to the event's delta, it
	 * throws AmbiguousLinksException.
	 */
	void checkDeltaEventCanBeProcessed(ArtifactEvent event, PreprocessingResult preprocessedSource) {
		// With two or more unapplied deltas neither branch fires. For example, the event delta
		// plus one other pending delta passes without an exception.
		if (preprocessedSource.getUnappliedDeltas().size() == 1) {
			preprocessedSource.getUnappliedDeltas().stream().filter(delta -> deltaHasArtifactLinkChangesOnly(delta))
					.forEach((unappliedDelta) -> {
						if (deltaEquivalentToDeltaEvent(unappliedDelta, event)) {
							throw new UnresolvedLinksException(unappliedDelta.getChangedFields());
						}
					});
		}
		if (preprocessedSource.getUnappliedDeltas().isEmpty()
				&& deltaEquivalentToDeltaEvent(preprocessedSource.getUnappliedAmbiguousDelta(), event)) {
			throw newAmbiguousDeltaCannotBeAppliedException(preprocessedSource.getUnappliedAmbiguousDelta());
		}
	}

	/**
	 * Only an ArtifactDeltaEvent carries a delta, so any other event kind is never equivalent and
	 * never makes the checks above throw.
	 */
	boolean deltaEquivalentToDeltaEvent(LogicalArtifactDelta delta, ArtifactEvent event) {
		if (event instanceof ArtifactDeltaEvent) {
			LogicalArtifactDelta eventDelta = ((ArtifactDeltaEvent) event).getDelta();
			final LogicalArtifactDeltaEquivalencyComparator comparator = new LogicalArtifactDeltaEquivalencyComparator();
			return comparator.deltasAreEquivalent(eventDelta, delta);
		}
		return false;
	}

	private RuntimeException newAmbiguousDeltaCannotBeAppliedException(LogicalArtifactDelta delta) {
		return new AmbiguousLinksException(delta.getChangedFields());
	}

	private boolean deltaHasArtifactLinkChangesOnly(LogicalArtifactDelta delta) {
		// allMatch is true on an empty stream, so a delta with no changed fields counts as
		// link-only.
		return delta.getChangedFields().stream().allMatch(FieldPredicates.ofType(ArtifactLink.class));
	}

	private LogicalArtifactConflictResolver getConfictResolver(SynchronizationContext context,
			ArtifactChangeFields sourceArtifactChange, ArtifactChangeFields targetArtifactChange,
			LogicalArtifact sourceLogicalArtifact, LogicalArtifact targetLogicalArtifact) {
		return logicalArtifactConflictResolverFactory.create(context.getIntegration(), context.getPair(),
				sourceLogicalArtifact, targetLogicalArtifact, sourceArtifactChange, targetArtifactChange,
				context.getEntityFlowType());
	}

	private EntityFieldFlow getFieldFlow(SynchronizationContext context) {
		// A new EntityFieldFlow is built from the context's field flow on every preprocessing
		// call.
		return EntityFieldFlow.create(context.getFieldFlow());
	}

	SynchronizationPlanComputer(ArtifactPlanComputer artifactPlanComputer,
			LogicalArtifactPreprocessor logicalArtifactPreprocessor,
			LogicalArtifactConflictResolverFactory logicalArtifactConflictResolverFactory) {
		this.artifactPlanComputer = artifactPlanComputer;
		this.logicalArtifactPreprocessor = logicalArtifactPreprocessor;
		this.logicalArtifactConflictResolverFactory = logicalArtifactConflictResolverFactory;
	}
}
