/*
 * Narrows EntityContext to contexts that hold a MutableEntity; it changes only the entity's static
 * type, while the superclass keeps all the state.
 */
package com.selvovo.hub.transform.context;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class MutableEntityContext extends EntityContext {

    /**
     * Package-private, so instances come from EntityContexts; the parameter type requires a
     * mutable entity.
     */
    MutableEntityContext(Optional<EntityContext> parent, MutableEntity entity, Map<String, Entity> jointEntities,
            List<FieldDescriptor<?>> fields, List<LogicalArtifactDelta> unappliedEntityDeltas,
            OptionsProvider optionsProvider, boolean useUniqueOptionsProvider) {
        super(parent, entity, jointEntities, fields, unappliedEntityDeltas, optionsProvider, useUniqueOptionsProvider);
    }

    @Override
    public MutableEntity getEntity() {
        // The cast relies on the entity passed to super, which this constructor accepts only as a
        // MutableEntity.
        return (MutableEntity) super.getEntity();
    }

}
