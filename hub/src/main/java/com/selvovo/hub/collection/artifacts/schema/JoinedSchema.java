/*
 * Holds a default schema and an optional map of schemas keyed by artifact joint id, and picks one
 * of them for a joint id or for the joint named in a field descriptor's origin.
 */
package com.selvovo.hub.collection.artifacts.schema;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * A default schema together with optional schemas per artifact joint id.
 */
public class JoinedSchema {

    @NonNull
    private final Schema defaultSchema;
    @NonNull
    private final Optional<Map<String, Schema>> artifactJointSchemas;

    public Schema getDefaultSchema() {
        return defaultSchema;
    }

    public Schema getSchema(FieldDescriptor<?> fieldDescriptor) {
        return getSchema(fieldDescriptor.getOrigin().getEntityLocation().getJointId());
    }
    
    /**
     * Unlike getSchema, this never throws for an unknown joint id: an absent map or a missing key
     * gives an empty result. With no joint id, the default schema is returned.
     */
    public Optional<Schema> getOptionalSchema(FieldDescriptor<?> fieldDescriptor) {
        Optional<String> jointId = fieldDescriptor.getOrigin().getEntityLocation().getJointId();
        if(jointId.isPresent()){
            return artifactJointSchemas.map(schemas -> schemas.get(jointId.get()));
        }
        return Optional.of(defaultSchema);
    }

    /**
     * A present joint id must be a key of a present map, or IllegalArgumentException is thrown. An
     * absent id selects the default schema. The flatMap passes jointId through only when the map
     * is present.
     */
    public Schema getSchema(Optional<String> jointId) {
        jointId.ifPresent(jid -> {
            Preconditions.checkArgument(artifactJointSchemas.isPresent(),
                    "Unexpected artifact union %s; no artifact union schemas are present", jid);
            Preconditions.checkArgument(artifactJointSchemas.get().containsKey(jid), "Unknown artifact union %s", jid);
        });

        return artifactJointSchemas.flatMap(s -> jointId).map(jid -> artifactJointSchemas.get().get(jid))
                .orElse(defaultSchema);
    }

    public JoinedSchema(@NonNull Schema defaultSchema, @NonNull Optional<Map<String, Schema>> artifactJointSchemas) {
        super();
        this.defaultSchema = defaultSchema;
        this.artifactJointSchemas = artifactJointSchemas;
    }
}
