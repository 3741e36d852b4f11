package com.selvovo.connector.ptc.windchill.search;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.connector.ptc.windchill.WindchillTypes;

/**
 * A condition that is satisfied if an artifact is not of type folder.
 */
public class WindchillIsNotFolderPredicate implements OperationCondition {

    @Override
    public boolean isSatisfied(Entity entity) {
        // Exact negation of the folder predicate, so for any type just one collection operation
        // applies.
        return !entity.getAttributeChecked(ArtifactFields.TYPE).getId().contains(WindchillTypes.FOLDER.getTypeId());
    }

}
