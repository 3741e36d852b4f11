/*
 * Converts only the assignee person field of an artifact delta into the Remedy model, with the
 * delta's target artifact as the entity. It follows the same pattern as the hierarchical assignee
 * converter, but selects one field by equality rather than by name.
 */
package com.selvovo.connector.bmc.remedy.rest.convert;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldBuilders;

public class RemedyAssigneePersonFieldToModelConverter extends RemedyToModelConverter {

    private final ArtifactDelta delta;

    public RemedyAssigneePersonFieldToModelConverter(ToModelValueConversion conversion,
                                                     ArtifactDelta delta, ArtifactService service) {
        super(conversion, service);
        this.delta = delta;
    }

    @Override
    protected boolean shouldConvert(Field<?> field) {
        return isAssigneeField(field);
    }

    public static boolean isAssigneeField(Field<?> field) {
        // Builds the reference field from a copy of the shared builder on every call, and the
        // match depends on Field equality.
        return field.equals(RemedyFieldBuilders.ASSIGNEE_BUILDER.copy().create());
    }

    @Override
    protected EntityDelta<?> getEntityDelta() {
        return (EntityDelta<?>) delta;
    }

    @Override
    protected Entity getEntity() {
        return delta.toArtifact();
    }
}
