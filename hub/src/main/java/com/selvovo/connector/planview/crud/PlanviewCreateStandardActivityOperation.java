/*
 * Selected for standard activities by PlanviewIsStandardActivityPredicate, this operation always
 * throws ConnectorException from createArtifact, so a standard activity is never created and no
 * Planview call is made.
 */
package com.selvovo.connector.planview.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.planview.PlanviewIsStandardActivityPredicate;

@ConditionalOperation(PlanviewIsStandardActivityPredicate.class)
public class PlanviewCreateStandardActivityOperation extends CreateArtifactOperation {

    @Override
    protected ArtifactHandle createArtifact(ArtifactDelta delta) {
        throw new ConnectorException("Creation is not supported for Standard Activities");
    }

}
