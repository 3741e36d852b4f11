/*
 * Refuses deletion of standard activities: for artifacts the standard-activity predicate matches,
 * deleteArtifact throws a ConnectorException and never contacts Planview.
 */
package com.selvovo.connector.planview.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.planview.PlanviewIsStandardActivityPredicate;

@ConditionalOperation(PlanviewIsStandardActivityPredicate.class)
public class PlanviewDeleteStandardActivityOperation extends DeleteArtifactOperation {

	@Override
	protected void deleteArtifact(final ArtifactHandle artifactHandle) {
		// The handle is never read; every call fails the same way.
		throw new ConnectorException("Deletion is not supported for Standard Activities");
	}

}
