/*
 * For standard activities, an update touches only worklogs. updateArtifact is overridden to pass
 * the delta, client, submission status, protected-worklog flag and payroll-code flag to
 * PlanviewWorklogs.updateWorklogs.
 */
package com.selvovo.connector.planview.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.planview.PlanviewIsStandardActivityPredicate;
import com.selvovo.connector.planview.PlanviewRepositoryStateProvider;

@ConditionalOperation(PlanviewIsStandardActivityPredicate.class)
public class PlanviewUpdateStandardActivityOperation extends PlanviewAbstractUpdateArtifactOperation {

	@Override
	protected void updateArtifact(final ArtifactDelta artifactDelta) {
		PlanviewWorklogs.updateWorklogs(artifactDelta, client, getWorklogSubmissionStatusValue(),
				updateProtectedWorklogs(), PlanviewRepositoryStateProvider.isPayrollCodeRequired(stateProvider));
	}

	@Override
	void updateBasicAttributes(ArtifactDelta artifactDelta) {
		// Nothing to do
	}
}
