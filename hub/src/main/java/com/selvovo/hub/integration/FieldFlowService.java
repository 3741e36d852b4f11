package com.selvovo.hub.integration;

import com.selvovo.hub.artifactmodel.LogicalArtifact;

import java.util.List;

/**
 * Callers must pass non-null arguments to every method; the returned lists of flows are ordered by
 * model field priority where stated.
 */
public interface FieldFlowService {

    /**
     * Get the default {@code FieldFlow}s for the {@code Collection}s associated with the given collectionPair.
     * 
     * @param collectionPair
     *            must not be {@code null}.
     * 
     * @return List<FieldFlow> sorted by {@code ModelField}'s priority.
     */
    List<FieldFlow> getDefaultFieldFlow(CollectionPair collectionPair);

    /**
     * Get the default {@code ConditionalFieldFlowList}s for the source type of the given collectionPair.
     * 
     * @param collectionPair
     *            must not be {@code null}.
     * 
     * @return List<ConditionalFieldFlowList>.
     */
    List<ConditionalFieldFlowList> getConditionalFieldFlowLists(CollectionPair collectionPair);

    /**
     * 
     * @param collectionPair
     *            must not be {@code null}.
     * @param artifact
     *            must not be {@code null}. This artifact should be of the type source collection.
     * 
     * @return the FieldFlows that should be applied to the given source artifact.
     */
    List<FieldFlow> getFieldFlowForArtifact(CollectionPair collectionPair, LogicalArtifact artifact);

    /**
     * Gets all possible combinations of {@code FieldFlow}s. Each inner list of {@code FieldFlows} will have a length
     * equal to the number of {@code ModelFields} associated with the {@code CollectionType}s of the given
     * {@code CollectionPair}. Each list will include exactly one field flow for each possible model field. Each list
     * will be properly ordered according to the model field's priority. Each possible list will appear exactly once in
     * the returned List.
     * 
     * This can be used as input to the calculation of suggested IntegrationStyles that could be associated with the
     * given CollectionPair.
     * 
     * This method should be used only for very small sets of model fields, as the number of returned lists of
     * FieldFlows may be very large.
     */
    List<List<FieldFlow>> getAllPossibleFieldFlows(CollectionPair pair);

    /**
     * Implicit field flows are {@code FieldFlow}s which could be associated with {@code ModelField}s which are
     * meaningless given the source and target collections. For example, when the artifacts to transfer are comments,
     * attachments, or an instruction for how to handle status, priority or resolution. Any implicit field flow not
     * associated with a relevant model field is removed.
     * 
     * @param sourceCollectionId
     *            must not be {@code null}
     * @param targetCollectionId
     *            must not be {@code null}
     * @param fieldFlows
     *            must not be {@code null}
     * 
     * @return List<FieldFlow> containing only relevant fieldFlows.
     */
    List<FieldFlow> filterImplicitFieldFlows(String sourceCollectionId, String targetCollectionId,
            List<FieldFlow> fieldFlows);

    /**
     * Get the default {@code FieldFlow}s for all artifact transition fields.
     * 
     * @param collectionPair
     *            must not be {@code null}.
     * 
     * @return List<FieldFlow> sorted by {@code ModelField}'s priority.
     */
    List<FieldFlow> getDefaultFlowsForTransitionFields(CollectionPair collectionPair);

}
