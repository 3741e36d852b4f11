package com.selvovo.connector.ptc.windchill.search;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.connector.ptc.windchill.WindchillTypes;

/**
 * A condition that is satisfied if an artifact is of type folder.
 */
public class WindchillIsFolderPredicate implements OperationCondition {

    @Override
    public boolean isSatisfied(Entity entity) {
        // A substring match, so any type id that contains the folder id also counts as a folder.
        return entity.getAttributeChecked(ArtifactFields.TYPE).getId().contains(WindchillTypes.FOLDER.getTypeId());
    }

}
