/*
 * Converts only the assignee company, organization and group fields of an artifact delta into the
 * Remedy model, taking the delta's target artifact as the entity. The static check that picks out
 * these fields is also used by the general delta converter, which leaves them out when the
 * artifact is newly created.
 */
package com.selvovo.connector.bmc.remedy.rest.convert;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;

import java.util.List;

public class RemedyAssigneeHierarchicalFieldToModelConverter extends RemedyToModelConverter {

    /**
     * These are compared with the field's Remedy field name property by exact, case-sensitive
     * match.
     */
    private static final List<String> ASSIGNEE_FIELDS = ImmutableList.of("Assignee Company", "Assignee Organization",
            "Assignee Group");
    private final ArtifactDelta delta;

    public RemedyAssigneeHierarchicalFieldToModelConverter(ToModelValueConversion conversion,
                                                           ArtifactDelta delta, ArtifactService service) {
        super(conversion, service);
        this.delta = delta;
    }

    @Override
    protected boolean shouldConvert(Field<?> field) {
        // This replaces the inherited filter entirely instead of combining with it.
        return isAssigneeHierarchicalField(field);
    }

    public static boolean isAssigneeHierarchicalField(Field<?> field) {
        // If the name property is absent and comes back null, contains returns false and the field
        // is not selected.
        return ASSIGNEE_FIELDS.contains(field.getProperty(RemedyFieldProperties.REMEDY_FIELD_NAME));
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
