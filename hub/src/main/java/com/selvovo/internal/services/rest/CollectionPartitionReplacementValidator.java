package com.selvovo.internal.services.rest;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.repository.artifact.change.HandleChangeAttributeComparator;
import com.selvovo.services.rest.model.RestCollectionPartitionReplacement;
import com.selvovo.services.rest.model.RestRepositoryCollection;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Validates "preconditions" for a set of {@link RestCollectionPartitionReplacement} instances. Mainly, checks whether
 * the deltas introduced by applying them altogether can work (e.g., are they *conflicting* or not). Throws a {@link WebServicePreconditionNotMetException} whenever it discovers that they cannot be applied.
 */
@Component
public class CollectionPartitionReplacementValidator {

    /**
     * Validates the given list of {@code restReplacements} with respect to the given {@code restCollection}. Use the 
     * given {@code replacementPartitionProvider} to obtain an "intermediate" version (the replacement) 
     *
     * @param restCollection the {@link RestRepositoryCollection} to validate with respect to.
     * @param restReplacements the replacements to validate.
     * @param replacementPartitionProvider obtains the replacement of a given {@link CollectionPartition}
     * 
     * @throws WebServicePreconditionNotMetException if the replacements are conflicting
     */
    public void validateReplacements(RestRepositoryCollection restCollection,
            List<RestCollectionPartitionReplacement> restReplacements,
            BiFunction<CollectionPartition, RestCollectionPartitionReplacement, CollectionPartition> replacementPartitionProvider) {

        // Every replacement is resolved up front, so each current ID is looked up and the
        // replacement provider runs once per entry before any conflict check, even when validation
        // later fails.
        List<CollectionPartitionDelta> deltas = restReplacements.stream().map(
                replacement -> toDelta(replacement, replacementPartitionProvider)).collect(Collectors.toList());

        // An empty replacement list has nothing to conflict with; returning here also keeps the
        // first-element lookup below from failing on an empty list.
        if (deltas.isEmpty()) {
            return;
        }

        // The handle schema and the shared fields come from the first delta's original partition
        // only, and are then applied to every pair, so all replacements are assumed to share that
        // partition's repository and schema.
        CollectionPartition partition = deltas.iterator().next().originalPartition;
        Schema handleSchema = getArtifactHandleSchema(partition);
        // Will be used to compare their qualities to determine equality
        List<Field<?>> partitionFields = getEquivalentPartitionFields(partition, handleSchema);

        // Every ordered pair is checked, so each conflicting pair is tested twice (A,B and B,A)
        // and n replacements cost n*(n-1) comparisons, e.g. 4 replacements give 12. The first
        // failing pair throws and stops the scan.
        deltas.forEach(delta1 -> deltas.forEach(delta2 -> {
            // The check compares references, not equality. A delta is skipped only against itself;
            // two separate deltas built from the same replacement are still compared with each
            // other.
            if (delta1 != delta2) {
                // Two deltas count as overlapping only when their original partitions agree on
                // every shared handle field. If there are no shared fields, every pair matches
                // here and must then produce equal results.
                if (deltasAffectSameHandles(delta1, delta2, partitionFields)) {
                    // Check that the end result in both cases is the same. e.g., raise an issue only if these two
                    // deltas affect the same handles and their replacement has a different effect on them.
                    WebServicePreconditions
                            .validate(
                                    deltasResultInSameChanges(delta1, delta2, partitionFields),
                                    "Cannot apply the given project replacements because they are conflicting. Replacement [{0} -> {1}] conflicts with replacement [{2} -> {3}].",
                                    delta1.originalPartition.getLogIdentity(),
                                    delta1.replacementPartition.getLogIdentity(),
                                    delta2.originalPartition.getLogIdentity(),
                                    delta2.replacementPartition.getLogIdentity());
                }
            }
        })

        );
    }

    /**
     * Helper class.
     */
    private static class CollectionPartitionDelta {

        /**
         * This is the partition as stored, looked up by the replacement's current ID. It is the
         * one used to decide which handles a delta affects.
         */
        private final CollectionPartition originalPartition;
        /**
         * This is whatever the replacement provider returned for the original. Only its values for
         * the shared fields are compared.
         */
        private final CollectionPartition replacementPartition;

        public CollectionPartitionDelta(CollectionPartition originalPartition, CollectionPartition replacementPartition) {
            super();
            this.originalPartition = originalPartition;
            this.replacementPartition = replacementPartition;
        }

    }

    private final CollectionPartitionService collectionPartitionService;
    private final ArtifactServiceLocator artifactServiceLocator;

    @Inject
    CollectionPartitionReplacementValidator(CollectionPartitionService collectionPartitionService,
            ArtifactServiceLocator artifactServiceLocator) {
        this.collectionPartitionService = collectionPartitionService;
        this.artifactServiceLocator = artifactServiceLocator;
    }

    /**
     * Returns true if both deltas affect the same artifact handles, i.e., if based on the fields of some handle
     * schema, a certain artifact would be found in their respective original partitions.<br/>
     * Notice that effectively, a {@link Field} from a {@link CollectionPartition#getSchema() partition schema} may not
     * equal another partition's field in a strict meaning of the equality of fields. Such fields will be <b>equivalent</b>.<br/>
     * As such, the second argument's {@code handleFields} should contain the <b>original</b> fields of their respective
     * original {@code handleFields}, not considering their replacements.
     * 
     * @param delta1 the first delta to consider
     * @param delta2 the second delta to consider
     * @param handleFields the {@link Field}s that are shared among the given deltas and the artifact handle schema
     * @return true if both deltas affect the same handles, false otherwise.
     */
    private boolean deltasAffectSameHandles(CollectionPartitionDelta delta1, CollectionPartitionDelta delta2,
            List<Field<?>> handleFields) {
        // allMatch returns true on an empty field list, so with no shared fields any two deltas
        // are treated as affecting the same handles.
        return handleFields.stream().allMatch(
                f -> HandleChangeAttributeComparator.equals(delta1.originalPartition.getAttribute(f),
                        delta2.originalPartition.getAttribute(f)));
    }

    /**
     * Returns whether the changes to the artifacts represented by the given deltas produce the same new attribute
     * values. Tries to compare only fields from the given {@code handleFields} argument.
     *
     * @param delta1 the first delta to consider
     * @param delta2 the second delta to consider
     * @param handleFields the list of {@link Field}s to consider
     * @return true if both replacements have the same values for the given fields, false otherwise.
     */
    private boolean deltasResultInSameChanges(CollectionPartitionDelta delta1, CollectionPartitionDelta delta2,
            List<Field<?>> handleFields) {
        // Values are gathered in the order of handleFields, so both lists line up field by field
        // before they are compared.
        List<?> newFieldValues1 = getNewFieldValues(delta1.replacementPartition, handleFields);
        List<?> newFieldValues2 = getNewFieldValues(delta2.replacementPartition, handleFields);

        // This is List.equals, so each pair of values is compared with its own equals, not with
        // HandleChangeAttributeComparator. Values that the comparator treats as equal may still
        // differ here.
        return newFieldValues1.equals(newFieldValues2);
    }

    /**
     * Converts the given {@link RestCollectionPartitionReplacement} to a {@link CollectionPartitionDelta}.
     */
    private CollectionPartitionDelta toDelta(RestCollectionPartitionReplacement replacement,
            BiFunction<CollectionPartition, RestCollectionPartitionReplacement, CollectionPartition> replacer) {
        // This runs once per replacement, before any conflict is found, so one bad current ID
        // fails the whole validation at this point.
        CollectionPartition originalPartition = collectionPartitionService.retrieve(replacement.getCurrentId());
        CollectionPartition replacementPartition = replacer.apply(originalPartition, replacement);
        return new CollectionPartitionDelta(originalPartition, replacementPartition);
    }

    /**
     * Returns the artifact handle schema of the {@link CollectionPartition}'s backing connector {@link Connector}
     */
    Schema getArtifactHandleSchema(CollectionPartition collectionPartition) {
        ArtifactRepositoryHandle repositoryHandle = collectionPartition.getRepositoryHandle();
        // Each call looks up the artifact service for the partition's repository; it is called
        // once per validation.
        return artifactServiceLocator.getArtifactService(repositoryHandle).getConnector().getArtifactHandleSchema();
    }

    /**
     * Returns whether the given {@link Schema} has an {@link Field#equivalent(com.selvovo.artifacts.schema.Property)
     * equivalent} {@link Field}.
     */
    private boolean hasEquivalentField(Schema schema, Field<?> field) {
        // A field counts as present when the schema has any field equivalent to it, not
        // necessarily an equal one.
        return FieldIterable.from(schema).equivalent(field).firstField() != null;
    }

    /**
     * Returns a list of values of the given {@code replacement} for the given {@code fields}.
     */
    private List<?> getNewFieldValues(CollectionPartition replacement, List<Field<?>> fields) {
        // This keeps the order of the given fields, which deltasResultInSameChanges relies on.
        return fields.stream().map(f -> replacement.getAttribute(f)).collect(Collectors.toList());
    }

    /**
     * Returns a list of {@link Field}s for from the given {@code partition} that are also found in the given {@code handleSchema}.
     */
    private List<Field<?>> getEquivalentPartitionFields(CollectionPartition partition, Schema handleSchema) {
        // The partition's own fields are kept, not the handle schema's equivalents, because each
        // partition's attributes are read with its own field objects.
        return partition.getSchema().getFields().stream().filter(field -> hasEquivalentField(handleSchema, field)).collect(Collectors.toList());
    }

}
