/*
 * Builds ArtifactChange records of type CREATE, UPDATE and ASSOCIATE. Artifacts become
 * handle-with-summary values through the summary service, and deltas or transitions become
 * descriptions through the change description service. The overloads without a transition list
 * delegate with an empty one. Creation changes always carry a description: one is built from the
 * non-empty deltas and any transitions, and if that yields nothing, a fallback is derived from the
 * created artifact by clearing its non-handle fields and diffing. Update variants differ only in
 * where the source comes from (an optional artifact, a stored artifact's id, or none), and
 * association changes carry no description.
 */
package com.selvovo.internal.services.artifact.event;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.artifact.StoredArtifactElementHandleProvider;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactChange.Type;
import com.selvovo.hub.artifactevent.ArtifactChangeDescription;
import com.selvovo.hub.artifactevent.ChangeDescription;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryService;
import com.selvovo.services.artifact.event.ArtifactChangeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultArtifactChangeService implements ArtifactChangeService {

    private final ArtifactHandleWithSummaryService artifactHandleWithSummaryService;
    private final ArtifactChangeDescriptionService changeDescriptionService;
    private final StoredArtifactElementHandleProvider storedArtifactElementHandleProvider;

    @Inject
    public DefaultArtifactChangeService(ArtifactHandleWithSummaryService artifactHandleWithSummaryService,
            ArtifactChangeDescriptionService changeDescriptionService,
            StoredArtifactElementHandleProvider storedArtifactElementHandleProvider) {
        super();
        this.artifactHandleWithSummaryService = artifactHandleWithSummaryService;
        this.changeDescriptionService = changeDescriptionService;
        this.storedArtifactElementHandleProvider = storedArtifactElementHandleProvider;
    }

    @Override
    public ArtifactChange createCreationChange(Optional<Artifact> sourceArtifact, Artifact createdArtifact,
            List<ArtifactDelta> creationDeltas) {
        return createCreationChange(sourceArtifact, createdArtifact, creationDeltas, ImmutableList.of());
    }

    @Override
    public ArtifactChange createCreationChange(Optional<Artifact> sourceArtifact, Artifact createdArtifact,
            List<ArtifactDelta> creationDeltas, List<Transition> transitionsPerformed) {
        // The source is an Optional that must itself be non-null but may be empty. Deltas must be
        // non-null and non-empty, while transitions may be an empty list.
        checkSourceArtifact(sourceArtifact);
        checkNotNull(createdArtifact, "Must provide a createdArtifact");
        checkNotNull(creationDeltas, "Must provide creationDeltas");
        checkTransitions(transitionsPerformed);
        checkArgument(!creationDeltas.isEmpty(), "Must provide at least one creation delta");

        // The source is converted only when present; the target is always converted.
        Optional<ArtifactHandleWithSummary> source = sourceArtifact.map(artifactHandleWithSummaryService::create);
        ArtifactHandleWithSummary target = artifactHandleWithSummaryService.create(createdArtifact);
        Optional<ArtifactChangeDescription> creationDescription = getCreationChangeDescription(creationDeltas,
                transitionsPerformed);
        // orElseGet builds the fallback description only when the deltas and transitions produced
        // no field changes, so the resulting change always has a description.
        return DefaultArtifactChange.create(Type.CREATE,
                source,
                target,
                Optional.of(creationDescription
                        .orElseGet(() -> defaultCreationChangeDescription(createdArtifact))));
    }

    @Override
    public ArtifactChange createUpdateChange(Optional<Artifact> sourceArtifact, Artifact updatedArtifact,
            ArtifactDelta updateDelta) {
        return createUpdateChange(sourceArtifact, updatedArtifact, updateDelta, ImmutableList.of());
    }

    @Override
    public ArtifactChange createUpdateChange(Optional<Artifact> sourceArtifact, Artifact updatedArtifact,
            ArtifactDelta updateDelta, List<Transition> transitionsPerformed) {
        checkSourceArtifact(sourceArtifact);

        Optional<ArtifactHandleWithSummary> source = sourceArtifact.map(artifactHandleWithSummaryService::create);
        return createUpdateChangeWithHandleWithSummary(source, updatedArtifact, updateDelta, transitionsPerformed);
    }

    @Override
    public ArtifactChange createUpdateChange(StoredArtifact sourceArtifact, Artifact updatedArtifact,
            ArtifactDelta delta, List<Transition> transitionsPerformed) {
        checkSourceArtifact(sourceArtifact);
        checkNotNull(delta, "Must provide a delta");
        // The source handle comes from the element handle provider for the stored artifact, not
        // from the summary service used by the other update overloads.
        return createUpdateChangeWithHandleWithSummary(
                Optional.of(storedArtifactElementHandleProvider.getId(sourceArtifact)), updatedArtifact, delta,
                transitionsPerformed);
    }

    @Override
    public ArtifactChange createUpdateChangeWithoutSourceArtifact(Artifact updatedArtifact, ArtifactDelta updateDelta,
            List<Transition> transitionsPerformed) {
        checkUpdatedArtifact(updatedArtifact);
        ArtifactHandleWithSummary target = artifactHandleWithSummaryService.create(updatedArtifact);
        // No source is recorded, and the description is built from the delta and transitions
        // without passing the updated artifact, unlike the other update paths.
        return DefaultArtifactChange.create(Type.UPDATE,
                Optional.empty(),
                target,
                Optional.of(changeDescriptionService.create(updateDelta, transitionsPerformed)));
    }

    @Override
    public ArtifactChange createAssociateChange(Artifact sourceArtifact, Artifact updatedArtifact) {
        checkSourceArtifact(sourceArtifact);
        checkUpdatedArtifact(updatedArtifact);
        ArtifactHandleWithSummary source = artifactHandleWithSummaryService.create(sourceArtifact);
        ArtifactHandleWithSummary target = artifactHandleWithSummaryService.create(updatedArtifact);
        // Both sides are converted, and an association records no field-level description.
        return DefaultArtifactChange.create(Type.ASSOCIATE,
                Optional.of(source),
                target,
                Optional.empty());
    }

    /**
     * Typed as Object so the same null check serves Optional, StoredArtifact and Artifact sources.
     */
    private static void checkSourceArtifact(Object sourceArtifact) {
        checkNotNull(sourceArtifact, "Must provide a sourceArtifact");
    }

    private static void checkUpdatedArtifact(Artifact updatedArtifact) {
        checkNotNull(updatedArtifact, "Must provide an updatedArtifact");
    }

    private static void checkTransitions(List<Transition> transitionsPerformed) {
        checkNotNull(transitionsPerformed, "Must provide transitionsPerformed");
    }

    private Optional<ArtifactChangeDescription> getCreationChangeDescription(List<ArtifactDelta> deltas,
            List<Transition> transitionsPerformed) {
        List<ChangeDescription> fieldChanges = new ArrayList<>();
        // Deltas with no changed fields are skipped, and the field changes of each remaining
        // delta's description are flattened into one list. The collector's supplier returns the
        // existing list, so results are appended to fieldChanges. For example, with two deltas
        // where only the second has changed fields, only the second delta's field changes are
        // added.
        deltas.stream()
                .filter(delta -> !delta.getChangedFields().isEmpty())
                .map(changeDescriptionService::create)
                .flatMap(change -> change.getFieldChanges().stream())
                .collect(Collectors.toCollection(() -> fieldChanges));
        // Transition-derived field changes are appended after those from the deltas.
        if (!transitionsPerformed.isEmpty()) {
            final ArtifactChangeDescription changeDescription =
                    changeDescriptionService.create(transitionsPerformed);
            fieldChanges.addAll(changeDescription.getFieldChanges());
        }
        // An empty result tells the caller to fall back to the default creation description.
        return fieldChanges.isEmpty() ? Optional.empty() : Optional.of(ArtifactChangeDescription.create(fieldChanges));
    }

    private ArtifactChangeDescription defaultCreationChangeDescription(Artifact artifact) {
        // On a working copy, clears every schema field that the artifact's handle schema lacks,
        // except revision. The difference between that cleared copy and the original then reflects
        // those fields, and that delta becomes the description.
        ArtifactWorkingCopy workingCopy = artifact.createWorkingCopy();
        workingCopy.getSchema().getFields().stream()
                .filter(defaultCreationChangeFieldFilter(artifact))
                .forEach(f -> workingCopy.clearAttribute(f));
        return changeDescriptionService.create(workingCopy.toArtifact().difference(artifact));
    }

    private Predicate<Field<?>> defaultCreationChangeFieldFilter(Artifact artifact) {
        Schema handleSchema = artifact.toHandle().getSchema();
        FieldPredicate revisionPredicate = FieldPredicates.standardField(StandardFields.REVISION);
        return f -> !handleSchema.hasField(f) && !revisionPredicate.test(f); // Revision is not set in handle schema
    }

    private ArtifactChange createUpdateChangeWithHandleWithSummary(
            Optional<ArtifactHandleWithSummary> sourceArtifactHandleWithSummary,
            Artifact updatedArtifact, ArtifactDelta updateDelta,
            List<Transition> transitionsPerformed) {
        checkUpdatedArtifact(updatedArtifact);
        checkTransitions(transitionsPerformed);
        // This path builds the description from the updated artifact as well as the delta and
        // transitions, and passes the source handle through unchanged, whether empty or not.
        ArtifactHandleWithSummary target = artifactHandleWithSummaryService.create(updatedArtifact);
        return DefaultArtifactChange.create(Type.UPDATE,
                sourceArtifactHandleWithSummary,
                target,
                Optional.of(changeDescriptionService.create(updateDelta, transitionsPerformed, updatedArtifact)));
    }
}
