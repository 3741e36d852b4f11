/*
 * Adds a read-only RelationId field to a link's schema only when the link type carries the
 * Targetprocess relation-type property.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactLinkSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessConstants;

import java.util.Collections;
import java.util.List;

public class TargetprocessDefineArtifactLinkSchema extends DefineArtifactLinkSchemaOperation {

    public static final Field<Long> RELATION_ID = Fields.newLongField().identity("RelationId")
                    .label("Relation Id").readOnly().required()
                    .create();

    @Blocking
    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope context, Field<?> linkTypeField) {
        // Any other link type gets an empty list, so its links have no extra fields; the same
        // RELATION_ID instance is shared by all relation links.
        if (linkTypeField.hasProperty(TargetprocessConstants.RELATION_TYPE_ID)) {
            return Collections.singletonList(RELATION_ID);
        }
        return Collections.emptyList();
    }

}
