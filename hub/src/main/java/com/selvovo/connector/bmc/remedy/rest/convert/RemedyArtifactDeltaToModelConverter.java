/*
 * Converts an artifact delta into the Remedy model, using the delta's target artifact as the
 * entity and the delta itself as the entity delta. It keeps the inherited field filter, but when
 * the target artifact is newly created it also skips the assignee company, organization and group
 * fields.
 */
package com.selvovo.connector.bmc.remedy.rest.convert;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;

public class RemedyArtifactDeltaToModelConverter extends RemedyToModelConverter {

    private final ArtifactDelta delta;

    public RemedyArtifactDeltaToModelConverter(ToModelValueConversion conversion,
                                               ArtifactDelta delta, ArtifactService service) {
        super(conversion, service);
        this.delta = delta;
    }

    @Override
    protected EntityDelta<?> getEntityDelta() {
        // The cast needs the given artifact delta to also be an EntityDelta; otherwise it throws
        // ClassCastException.
        return (EntityDelta<?>) delta;
    }

    @Override
    protected boolean shouldConvert(Field<?> field) {
        // The assignee check runs first, so the parent filter is never consulted for a field it
        // skips.
        return !isFieldMissingFromForm(field) && super.shouldConvert(field);
    }

    /**
     * If assignee hierarchical field is missing from form - no need to convert it
     */
    private boolean isFieldMissingFromForm(Field<?> field) {
        return RemedyAssigneeHierarchicalFieldToModelConverter.isAssigneeHierarchicalField(field) && delta.toArtifact().isCreated();
    }


    @Override
    protected Entity getEntity() {
        return delta.toArtifact();
    }

}
