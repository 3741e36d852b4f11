/*
 * Deletes a Planview task-type artifact that is not a standard activity. It reads the artifact's
 * key, rejects a key that PlanviewKeys does not accept, and removes the worklogs tied to that key.
 * Only then does it send the Delete SOAP action to the task service. Both remote steps use the
 * injected SOAP client, and the injected state provider only decides whether a payroll code is
 * required.
 */
package com.selvovo.connector.planview.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.planview.PlanviewIsNotStandardActivityPredicate;
import com.selvovo.connector.planview.PlanviewKeys;
import com.selvovo.connector.planview.PlanviewRepositoryStateProvider;
import com.selvovo.connector.planview.model.task.DeleteTaskRequest;
import com.selvovo.connector.planview.model.task.DeleteTaskResponse;
import com.selvovo.connector.planview.schema.PlanviewArtifactFields;

import java.text.MessageFormat;

import javax.inject.Inject;

/**
 * Matches only artifacts that the not-standard-activity predicate accepts;
 * PlanviewDeleteStandardActivityOperation covers the opposite case.
 */
@ConditionalOperation(PlanviewIsNotStandardActivityPredicate.class)
public class PlanviewDeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	private SoapClient client;

	@Inject
	private RepositoryStateProvider stateProvider;

	@Override
	protected void deleteArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
		String key = handle.getAttributeChecked(PlanviewArtifactFields.KEY);
		// An invalid key surfaces as ArtifactNotFoundException before any remote call, so no
		// worklogs are touched.
		checkValidKey(handle, key);

		// Worklogs are removed first, while the task still exists; the payroll-code flag from
		// repository state is passed through to that removal.
		PlanviewWorklogs.removeByArtifact(key, client, PlanviewRepositoryStateProvider
				.isPayrollCodeRequired(stateProvider));
		performDeleteTask(handle);
	}

	private static void checkValidKey(ArtifactHandle handle, String key) {
		if (!PlanviewKeys.isValidKey(key)) {
			throw new ArtifactNotFoundException(MessageFormat.format("Invalid key ''{0}'' for artifact handle ''{1}''",
					key, handle));
		}
	}

	private void performDeleteTask(ArtifactHandle handle) {
		// The key is read from the handle again; it is the same attribute already validated above.
		DeleteTaskRequest request = new DeleteTaskRequest(handle
				.getAttributeChecked(PlanviewArtifactFields.KEY));
		client
				.createCall("TaskService.svc")
				.soapAction(
						"http://schemas.planview.com/PlanviewEnterprise/Services/TaskService3/2012/08/ITaskService3/Delete")
				.execute(DeleteTaskResponse.class, request);
	}
}
