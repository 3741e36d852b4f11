/*
 * Holds the inputs of one applied change: the changed source and joint fields, the source and
 * target collections and artifacts, the flow type and the field flows. Its main job is to work out
 * which target collection fields a changed source field reaches, and through which flow.
 * getTargetFieldFlows drives this. It maps the repository field to model fields in the source
 * collection, then finds each model field's FieldFlow by identity. It then maps each model field
 * to target collection fields, with the finder shared by both lookups.
 */
package com.selvovo.services.artifact.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.services.integration.EntityFlowType;
import com.selvovo.services.mapping.MappedFields;
import com.selvovo.services.mapping.MappedFieldsFinder;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class ChangesAppliedTraceContext {
    private final Set<Field<?>> changedSourceFields;
    private final Set<FieldDescriptor<?>> changedJointFields;
    private final MappedFieldsFinder finder;
    private final List<FieldFlow> fieldFlows;
    private final RepositoryCollection sourceCollection;
    private final RepositoryCollection targetCollection;
    private final Artifact sourceArtifact;
    private final Artifact targetArtifact;
    private final EntityFlowType flowType;

    public ChangesAppliedTraceContext(final Set<Field<?>> changedSourceFields,
            final Set<FieldDescriptor<?>> changedJointFields, MappedFieldsFinder finder,
            final List<FieldFlow> fieldFlows, final RepositoryCollection sourceCollection,
            final RepositoryCollection targetCollection, final Artifact sourceArtifact,
            final Artifact targetArtifact, final EntityFlowType flowType) {
        // Guava's checkNotNull throws NullPointerException with the given message for a null
        // argument and otherwise returns it unchanged. Every field is therefore non-null, and the
        // sets and list are the caller's own instances, so later changes by the caller show
        // through the getters.
        this.changedSourceFields = checkNotNull(changedSourceFields, "Must provide changed source fields");
        this.changedJointFields = checkNotNull(changedJointFields, "Must provide changed joint fields");
        this.finder = checkNotNull(finder, "Must provide mapped fields finder");
        this.fieldFlows = checkNotNull(fieldFlows, "Must provide field flows");
        this.sourceCollection = checkNotNull(sourceCollection, "Must provide a source collection");
        this.targetCollection = checkNotNull(targetCollection, "Must provide a target collection");
        this.sourceArtifact = checkNotNull(sourceArtifact, "Must provide a source artifact");
        this.targetArtifact = checkNotNull(targetArtifact, "Must provide a target artifact");
        this.flowType = checkNotNull(flowType, "Must provide an entity flow type");
    }

    public Set<Field<?>> getChangedSourceFields() {
        return changedSourceFields;
    }
    
    public Set<FieldDescriptor<?>> getChangedJointFields() {
        return changedJointFields;
    }

    public Artifact getSourceArtifact() {
        return sourceArtifact;
    }

    public Artifact getTargetArtifact() {
        return targetArtifact;
    }

    public EntityFlowType getFlowType() {
        return flowType;
    }
    
    /**
     * Builds a fresh HashMap per call, keyed by target collection field with the flow of the model
     * field that reaches it. Example: source field S maps to model fields M1 and M2. M1 has flow
     * F1 and maps to T1 and T2; M2 has no flow and maps to T3. The result is {T1=F1, T2=F1,
     * T3=null}. If the source field has no model mappings, the map is empty.
     */
    public Map<Field<?>,FieldFlow> getTargetFieldFlows(FieldDescriptor<?> changedSourceField){
        Map<Field<?>,FieldFlow> mapToReturn = new HashMap<Field<?>,FieldFlow>();
        Collection<Field<?>> mappedModelFields = getMappedModelFields(changedSourceField, sourceCollection);
        for(Field<?> modelField: mappedModelFields){
            // May be null when no flow in the list matches this model field; the null is still
            // stored as the value for its target fields.
            FieldFlow fieldFlow = getFieldFlow(modelField);
            Optional<MappedFields> mappedFields = finder.findMappedFieldsForModelField(modelField,
                    targetCollection);
            if (mappedFields.isPresent()){
                if(!mappedFields.get().getCollectionFields().isEmpty()){
                    // If two model fields map to the same target field, the later model field in
                    // iteration order overwrites the earlier entry.
                    mappedFields.get().getCollectionFields().stream().forEach(field -> mapToReturn.put(field, fieldFlow));
                }
            }
        }
        return mapToReturn;
    }

    /**
     * Resolves a repository field to its model fields in the given collection. It returns an
     * empty, immutable list when the finder has no result or the result has no mappings to the
     * model.
     */
    private Collection<Field<?>> getMappedModelFields(FieldDescriptor<?> field, RepositoryCollection collection) {
        Optional<MappedFields> mappedFields = finder.findMappedFieldsForRepositoryField(field, collection);
        if (mappedFields.isPresent()) {
            if(!mappedFields.get().getMappingsToModel().isEmpty()){
                return mappedFields.get().getModelFields();
            }
        }
        return Collections.emptyList();
    }
    
    private FieldFlow getFieldFlow(Field<?> modelField){
        // Linear scan of the flows: if several flows share the model field's identity, the first
        // in list order wins, and null is returned when none match.
        return fieldFlows.stream().filter(flow -> isSameModelField(modelField, flow)).findFirst().orElse(null);
    }

    private boolean isSameModelField(Field<?> modelField, FieldFlow flow){
        // Matches on identity rather than on the Field objects themselves, so a flow whose model
        // field is a separate instance with the same identity still matches.
        return flow.getModelField().getIdentity().equals(modelField.getIdentity());
    }

}
