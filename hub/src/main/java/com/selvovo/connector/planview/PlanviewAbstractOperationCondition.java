/*
 * Base class for operation conditions that classify an entity by its type or key. Subclasses
 * combine the two checks below in isSatisfied. The primary planning level is read from the
 * injected repository state on each isPplType call.
 */
package com.selvovo.connector.planview;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.schema.PlanviewArtifactFields;
import com.selvovo.connector.planview.schema.PlanviewStandardActivitySchema;

import javax.inject.Inject;

public abstract class PlanviewAbstractOperationCondition implements OperationCondition {

    @Inject
    private RepositoryStateProvider repositoryStateProvider;

    /**
     * Matches when the type id equals the level written as text; for example, level 3 matches only
     * type id "3".
     */
    boolean isPplType(Entity entity) {
        int pplLevel = PlanviewRepositoryStateProvider.getPrimaryPlanningLevel(repositoryStateProvider);
        return entity.getAttributeChecked(ArtifactFields.TYPE).getId().equals(String.valueOf(pplLevel));
    }

    /**
     * An entity with neither a type field nor a key field is never a standard activity.
     */
    boolean isStandardActivityType(Entity entity) {
        if (entity.getSchema().hasField(ArtifactFields.TYPE)) {
            return PlanviewStandardActivitySchema.STANDARD_ACTIVITY.equals(entity.getAttributeChecked(ArtifactFields.TYPE));
        } else if (entity.getSchema().hasField(PlanviewArtifactFields.KEY)) {
            // A null key becomes empty, so it yields false instead of throwing.
            return Strings.nullToEmpty(entity.getAttribute(PlanviewArtifactFields.KEY))
                    .startsWith(PlanviewKeys.KEY_PREFIX_STANDARD_ACTIVITY);
        }
        return false;
    }

}
